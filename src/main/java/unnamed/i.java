package unnamed;

/**
 * Rectangle.
 */
public class i
{
    public int x, y, width, height;

    public i(int x, int y, int w, int h)
    {
        this.x=x;
        this.y=y;
        width=w;
        height=h;
    }
}

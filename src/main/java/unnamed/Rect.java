/*
 * Holds a rectangle's position and size as four public ints.
 */
package unnamed;

/**
 * Rectangle.
 */
public class Rect
{
    public int x, y, width, height;

    public Rect(int x, int y, int w, int h)
    {
        this.x=x;
        this.y=y;
        width=w;
        height=h;
    }
}

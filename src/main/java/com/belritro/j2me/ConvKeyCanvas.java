package com.belritro.j2me;

import javax.microedition.lcdui.game.GameCanvas;

public class ConvKeyCanvas extends GameCanvas {
    boolean Use_Touch_Key;
    int vertical_line_1, vertical_line_2, horizontal_line_1, horizontal_line_2,
            key01_org, key01_mod, key02_org, key02_mod, key03_org, key03_mod,
            key04_org, key04_mod, key05_org, key05_mod, key06_org, key06_mod,
            key07_org, key07_mod, key08_org, key08_mod, key09_org, key09_mod,
            key10_org, key10_mod, key11_org, key11_mod, key12_org, key12_mod,
            key13_org, key13_mod, key14_org, key14_mod, key15_org, key15_mod,
            key16_org, key16_mod,
            TouchKey1, TouchKey2, TouchKey3, TouchKey4, TouchKey5, TouchKey6, TouchKey7, TouchKey8, TouchKey9;
    boolean ForceToFullScreen;
    boolean Key_Convert_Switch;
    int gGA_up, gGA_down, gGA_left, gGA_right,
            gGA_1, gGA_2, gGA_3, gGA_4, gGA_5, gGA_6, gGA_7, gGA_8, gGA_9,
            gGA_mod_01, gGA_mod_02, gGA_mod_03, gGA_mod_04, gGA_mod_05, gGA_mod_06, gGA_mod_07,
            gGA_mod_08, gGA_mod_09, gGA_mod_10, gGA_mod_11, gGA_mod_12, gGA_mod_13, gGA_mod_14;

    /// Constructor
    protected ConvKeyCanvas() {
        // Passing false keeps key events enabled, so keyPressed and keyReleased are called for
        // every key, including game keys.
        super(false);
        ConvKeyCanvasInit();
    }

    /// Constructor
    protected ConvKeyCanvas(boolean suppressKeyEvents) {
        // If suppressKeyEvents is true, GameCanvas may withhold key events for game action keys.
        // Those keys then never reach the gateways.
        super(suppressKeyEvents);
        ConvKeyCanvasInit();
    }

    /// set Default data
    private void ConvKeyCanvasInit() {
        ForceToFullScreen = true;
        // ForceToFullScreen is set to true just above, so full screen mode is always entered here.
        if (ForceToFullScreen) {
            setFullScreenMode(true);
        }

        Key_Convert_Switch = true;  /// set key convert on/off. true=on. false=off;
        Use_Touch_Key = true;  /// set Whether use touch key or not
        // These four lines split the screen into a 3x3 grid. Columns are split at x 80 and 160,
        // and rows at y 110 and 220.
        vertical_line_1 = 80;  /// Set Vertical lines for touch key
        vertical_line_2 = 160;
        horizontal_line_1 = 110; /// Set Horizontal lines for touch key
        horizontal_line_2 = 220;
        /**
         *keyCode Value might be Different beween device

         *Definition fo variables
         key01_org
         Key01_org is a original keycode value when you pressed key 1.
         Key01_mod is the keycode value it is changed to.
         So, If Key01 of your handset is 11 and What you want to change it to 39(KEY_SOFTKEY1),
         You can write like this "key01_Org = 11;   key01_mod = 39;"
         */
        key01_org = 35;
        // Under MIDP, 48 to 57 are KEY_NUM0 to KEY_NUM9, 42 is KEY_STAR and 35 is KEY_POUND. So
        // this table maps pound to 9, star to 7, 7 to 1 and 9 to 3, and leaves the other keys as
        // they are.
        key01_mod = 57;
        key02_org = 42;
        key02_mod = 55;
        key03_org = 48;
        key03_mod = 48;
        key04_org = 49;
        key04_mod = 49;
        key05_org = 50;
        key05_mod = 50;
        key06_org = 51;
        key06_mod = 51;
        key07_org = 52;
        key07_mod = 52;
        key08_org = 53;
        key08_mod = 53;
        key09_org = 54;
        key09_mod = 54;
        key10_org = 55;
        key10_mod = 49;
        key11_org = 56;
        key11_mod = 56;
        key12_org = 57;
        key12_mod = 51;
        key13_org = -6;
        key13_mod = -6;
        key14_org = -7;
        key14_mod = -7;
        key15_org = -5;
        key15_mod = -5;
        key16_org = -9;
        key16_mod = -9;
        /**
         * KeyCode for Touch KEY
         */
        TouchKey1 = 48;
        TouchKey2 = 48;
        TouchKey3 = 56;
        TouchKey4 = 52;
        TouchKey5 = 53;
        TouchKey6 = 54;
        TouchKey7 = 42;
        TouchKey8 = 48;
        TouchKey9 = 35;
    }

    /// KeyCode Transform function
    private int keyCodeTrnsfrm(int inputKeyCode) {

        // When Key_Convert_Switch is false, codes pass through untouched. Touch keys are not
        // affected by this switch.
        if (Key_Convert_Switch) {
            // The first matching key_org wins. If two org values are the same, only the earlier
            // pair takes effect.
            if (inputKeyCode == key01_org) {
                // The mapping is applied once and is never chained. For example, 35 becomes 57 and
                // stays 57, even though key12 maps 57 to 51. Likewise 55 becomes 49 and is not
                // looked up again.
                inputKeyCode = key01_mod;
            } else if (inputKeyCode == key02_org) {
                inputKeyCode = key02_mod;
            } else if (inputKeyCode == key03_org) {
                inputKeyCode = key03_mod;
            } else if (inputKeyCode == key04_org) {
                inputKeyCode = key04_mod;
            } else if (inputKeyCode == key05_org) {
                inputKeyCode = key05_mod;
            } else if (inputKeyCode == key06_org) {
                inputKeyCode = key06_mod;
            } else if (inputKeyCode == key07_org) {
                inputKeyCode = key07_mod;
            } else if (inputKeyCode == key08_org) {
                inputKeyCode = key08_mod;
            } else if (inputKeyCode == key09_org) {
                inputKeyCode = key09_mod;
            } else if (inputKeyCode == key10_org) {
                inputKeyCode = key10_mod;
            } else if (inputKeyCode == key11_org) {
                inputKeyCode = key11_mod;
            } else if (inputKeyCode == key12_org) {
                inputKeyCode = key12_mod;
            } else if (inputKeyCode == key13_org) {
                inputKeyCode = key13_mod;
            } else if (inputKeyCode == key14_org) {
                inputKeyCode = key14_mod;
            } else if (inputKeyCode == key15_org) {
                inputKeyCode = key15_mod;
            } else if (inputKeyCode == key16_org) {
                inputKeyCode = key16_mod;
            }
            // A code that matches no key_org is returned unchanged.
            return inputKeyCode;
        } else {
            return inputKeyCode;
        }
    }

    /**
     * Key event of the ConvKeyCanvas Class
     * You do not have to operate MIDP Codes again because it is
     * keyCode has already been transformed.
     * Convert Completed keyCode will be transferred to each gateway
     */
    protected void keyPressed(int keyCode) {
        keyPressgw(keyCodeTrnsfrm(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keyReleasgw(keyCodeTrnsfrm(keyCode));
    }

    protected void keyRepeated(int keyCode) {
        keyRepeatgw(keyCodeTrnsfrm(keyCode));
    }

    /// key gateways, overridden by subclasses
    public void keyPressgw(int keyCode) {
    }

    public void keyReleasgw(int keyCode) {
    }

    public void keyRepeatgw(int keyCode) {
    }

    /**
     * pointerPressed Gateway  for Touch phone
     * x and y is the value touched
     * vertical_line and horizontal_line  is the criterial line
     */
    public void pointerPressed(int x, int y) {
        // When Use_Touch_Key is false, pointer events are ignored entirely.
        if (Use_Touch_Key) {
            // All comparisons are strict, so a touch lying exactly on a line sends no key. For
            // example, x == 80 or y == 110 produces no event. A touch at (100, 150) falls in the
            // middle cell and sends TouchKey5, which is 53.
            if (x < vertical_line_1) {
                if (y < horizontal_line_1) {
                    keyPressgw(TouchKey1);
                }
                if (y > horizontal_line_1 && y < horizontal_line_2) {
                    keyPressgw(TouchKey4);
                }
                if (y > horizontal_line_2) {
                    keyPressgw(TouchKey7);
                }
            }
            if (x > vertical_line_1 && x < vertical_line_2) {
                if (y < horizontal_line_1) {
                    keyPressgw(TouchKey2);
                }
                if (y > horizontal_line_1 && y < horizontal_line_2) {
                    keyPressgw(TouchKey5);
                }
                if (y > horizontal_line_2) {
                    keyPressgw(TouchKey8);
                }
            }
            if (x > vertical_line_2) {
                if (y < horizontal_line_1) {
                    keyPressgw(TouchKey3);
                }
                if (y > horizontal_line_1 && y < horizontal_line_2) {
                    keyPressgw(TouchKey6);
                }
                if (y > horizontal_line_2) {
                    keyPressgw(TouchKey9);
                }
            }
        }
    }

    /**
     * pointerReleased Gateway  for Touch phone
     * x and y is the value touched
     * vertical_line and horizontal_line  is the criterial line
     */
    public void pointerReleased(int x, int y) {
        // Release uses the same grid as press. A drag that crosses a line therefore releases a
        // different key from the one that was pressed, and a release that lands on a line releases
        // nothing.
        if (Use_Touch_Key) {
            if (x < vertical_line_1) {
                if (y < horizontal_line_1) {
                    keyReleasgw(TouchKey1);
                }
                if (y > horizontal_line_1 && y < horizontal_line_2) {
                    keyReleasgw(TouchKey4);
                }
                if (y > horizontal_line_2) {
                    keyReleasgw(TouchKey7);
                }
            }
            if (x > vertical_line_1 && x < vertical_line_2) {
                if (y < horizontal_line_1) {
                    keyReleasgw(TouchKey2);
                }
                if (y > horizontal_line_1 && y < horizontal_line_2) {
                    keyReleasgw(TouchKey5);
                }
                if (y > horizontal_line_2) {
                    keyReleasgw(TouchKey8);
                }
            }
            if (x > vertical_line_2) {
                if (y < horizontal_line_1) {
                    keyReleasgw(TouchKey3);
                }
                if (y > horizontal_line_1 && y < horizontal_line_2) {
                    keyReleasgw(TouchKey6);
                }
                if (y > horizontal_line_2) {
                    keyReleasgw(TouchKey9);
                }
            }
        }
    }
}

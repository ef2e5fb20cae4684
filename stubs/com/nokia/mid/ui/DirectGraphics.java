package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API (served by no registry here): only what the project calls.
 * The project draws through plain MIDP 2.0 Graphics, so no member is needed.
 */
public interface DirectGraphics
{
}

// Stand-in for the Paper API: only the members that are called.
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    void setText(String text);

    void setLineWidth(int width);

    void setBackgroundColor(Color color);

    void setShadowed(boolean shadow);

    void setSeeThrough(boolean seeThrough);

    void setDefaultBackground(boolean defaultBackground);

    void setAlignment(TextAlignment alignment);

    enum TextAlignment {
        CENTER
    }
}

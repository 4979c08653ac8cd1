// Part of the stand-in Paper server.
package standin;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.TextDisplay;

/** A text display that keeps its text. Nothing renders it, so its looks are not kept. */
final class StandInTextDisplay extends StandInEntity implements TextDisplay {
    String text = "";

    StandInTextDisplay(Location location) {
        super(location, 0.0D);
    }

    @Override
    public void setBillboard(Billboard billboard) {
    }

    @Override
    public void setTeleportDuration(int duration) {
    }

    @Override
    public void setViewRange(float range) {
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setLineWidth(int width) {
    }

    @Override
    public void setBackgroundColor(Color color) {
    }

    @Override
    public void setShadowed(boolean shadow) {
    }

    @Override
    public void setSeeThrough(boolean seeThrough) {
    }

    @Override
    public void setDefaultBackground(boolean defaultBackground) {
    }

    @Override
    public void setAlignment(TextAlignment alignment) {
    }
}

package ir.tapsell.sdk;

import java.io.Serializable;

/**
 * How a direct ad is shown: back key disabled, immersive full screen, the rotation mode and
 * whether a dialog asks before a rewarded ad is left early. Rotation 1 locks portrait, 2 locks
 * landscape, any other value follows the device.
 */
public class TapsellShowOptions implements NoProguard, Serializable {

    private boolean backDisabled = false;
    private boolean immersiveMode = false;
    private int rotationMode = 0;
    private boolean showDialog = false;

    public boolean isBackDisabled() {
        return backDisabled;
    }

    public void setBackDisabled(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }

    public boolean isImmersiveMode() {
        return immersiveMode;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public int getRotationMode() {
        return rotationMode;
    }

    public void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}

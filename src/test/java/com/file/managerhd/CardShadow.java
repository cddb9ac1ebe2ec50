package com.file.managerhd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * A device with a removable card, which Robolectric does not give: while card is set,
 * getExternalFilesDirs lists the app's folder on it after the primary one, as Android does.
 */
@Implements(className = "android.app.ContextImpl")
public class CardShadow extends ShadowContextImpl {
    static File card;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File primary = super.getExternalFilesDirs(type)[0];
        if (card == null) {
            return new File[]{primary};
        }
        return new File[]{primary, new File(card, "Android/data/com.file.managerhd/files")};
    }
}

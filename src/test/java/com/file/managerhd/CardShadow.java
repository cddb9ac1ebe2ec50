package com.file.managerhd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * A device with removable cards, which Robolectric does not give: while card (and secondCard) is
 * set, getExternalFilesDirs lists the app's folder on each after the primary one, as Android does.
 */
@Implements(className = "android.app.ContextImpl")
public class CardShadow extends ShadowContextImpl {
    static File card;
    static File secondCard;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File primary = super.getExternalFilesDirs(type)[0];
        if (card == null) {
            return new File[]{primary};
        }
        File onCard = new File(card, "Android/data/com.file.managerhd/files");
        if (secondCard == null) {
            return new File[]{primary, onCard};
        }
        return new File[]{primary, onCard, new File(secondCard, "Android/data/com.file.managerhd/files")};
    }
}

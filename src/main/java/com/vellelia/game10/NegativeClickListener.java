/*
 * Handles the update dialog's No button by doing nothing; the AlertDialog closes itself when any
 * of its buttons is pressed.
 */
package com.vellelia.game10;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}

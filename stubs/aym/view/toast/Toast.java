// Stands in for the aym framework's toast: a plain android Toast.
package aym.view.toast;

import android.content.Context;

public class Toast {

	public static android.widget.Toast makeText(Context context, int resId, int duration) {
		return android.widget.Toast.makeText(context, resId, duration);
	}
}

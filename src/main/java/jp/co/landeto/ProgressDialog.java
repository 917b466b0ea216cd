/*
 * Keeps one progress dialog per Context in a static map: getInstance builds and caches it on first
 * request, and dispose dismisses it if it is showing and drops the map entry, which releases the
 * map's reference to that Context.
 */
package jp.co.landeto;

import android.app.Dialog;
import android.content.Context;

import java.util.HashMap;

import jp.co.landeto.blackcatmagi.R;

public class ProgressDialog extends Dialog {

	private static HashMap<Context, ProgressDialog> map = new HashMap<Context, ProgressDialog>();
	
	private ProgressDialog(Context context) {
		super(context, R.style.Theme_ProgressDialog);
		
		setContentView(R.layout.progress_dialog);

		// The back key cannot cancel it, so only dismiss or dispose hides it.
		setCancelable(false);
	}
	
	public static ProgressDialog getInstance(Context context) {
		ProgressDialog pb = map.get(context);
		if(pb == null) {
			pb = new ProgressDialog(context);
			map.put(context, pb);
		}
		return pb;
	}
	
	public static void dispose(Context context) {
		ProgressDialog pb = map.get(context);
		if(pb != null) {
			if(pb.isShowing()) {
				pb.dismiss();
			}
			map.remove(context);
		}
	}
	
}

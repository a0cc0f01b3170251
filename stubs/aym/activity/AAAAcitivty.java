// Stands in for the aym framework's base activity: short toasts, a modal loading indicator and
// @ViewInject processing inside every setContentView form.
package aym.activity;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AAAAcitivty extends Activity {

	protected final ShowToast toast = new ShowToast();
	protected final LoadingToast loadingToast = new LoadingToast();

	/** 短提示 */
	public class ShowToast {
		public void showToast(int resId) {
			if (resId != 0) {
				Toast.makeText(AAAAcitivty.this, resId, Toast.LENGTH_SHORT).show();
			}
		}

		public void showToast(String text) {
			if (!TextUtils.isEmpty(text)) {
				Toast.makeText(AAAAcitivty.this, text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 加载中模态框，可重复show/dismiss */
	public class LoadingToast {
		private Dialog dialog;

		public void show() {
			Activity owner = getParent() != null ? getParent() : AAAAcitivty.this;
			if (isFinishing() || owner.isFinishing() || owner.isDestroyed()) {
				return;
			}
			if (dialog == null) {
				dialog = new Dialog(owner);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setContentView(new ProgressBar(owner));
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		public void dismiss() {
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (RuntimeException e) {
					Log.w("AAAAcitivty", e);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		loadingToast.dismiss();
		super.onDestroy();
	}

	/** 每次setContentView之后注入@ViewInject字段并绑定事件 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		for (Class<?> c = getClass(); c != AAAAcitivty.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View view = findViewById(vi.id());
				try {
					f.setAccessible(true);
					f.set(this, view);
				} catch (Exception e) {
					Log.e("AAAAcitivty", "inject " + f.getName(), e);
					continue;
				}
				if (view == null) {
					continue;
				}
				final String click = vi.click();
				if (click.length() > 0) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(click, new Class<?>[] { View.class }, v);
						}
					});
				}
				final String itemClick = vi.itemClick();
				if (itemClick.length() > 0 && view instanceof AdapterView) {
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							invoke(itemClick, new Class<?>[] { AdapterView.class, View.class, int.class, long.class }, parent, v, position, id);
						}
					});
				}
			}
		}
	}

	private void invoke(String name, Class<?>[] types, Object... args) {
		Method m;
		try {
			m = getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			Log.e("AAAAcitivty", "no handler " + name, e);
			return;
		}
		try {
			m.invoke(this, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (IllegalAccessException e) {
			Log.e("AAAAcitivty", "handler " + name, e);
		}
	}
}

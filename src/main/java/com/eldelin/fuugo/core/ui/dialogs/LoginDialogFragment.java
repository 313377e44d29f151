/*
 * Frameless, screen-sized dialog that inflates a login layout and hosts login option fragments in
 * a dock inside it. A LoginDialogBuilder fills the argument Bundle, and onCreateView inflates the
 * layout whose resource id is stored there. onResume stretches the window to the screen. The
 * LoginListener hears when the dialog is created with its activity and when it is cancelled, and
 * activity results arriving here are passed on to every child fragment.
 */
package com.eldelin.fuugo.core.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldelin.fuugo.core.CoreResources;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.utils.Size;

import java.util.List;

public class LoginDialogFragment extends DialogFragment {
	final String TAG = "LoginDialog";
	
	private LoginListener listener = null;
	
	/**
	 * Set only through enableBackground, which must be called before the view is created to take
	 * effect. It is not saved in the arguments.
	 */
	private boolean backgroundEnabled = false;

	private static LoginDialogFragment newInstance(LoginDialogBuilder builder) {
		LoginDialogFragment dialog = new LoginDialogFragment();
		dialog.setArguments(buildArguments(builder));
		
		return dialog;
	}
	
	private static final Bundle buildArguments(LoginDialogBuilder builder) {
		Bundle bundle = new Bundle();
		
		bundle.putInt("size", builder.size);
		bundle.putInt("resid", builder.resid);
		bundle.putInt("icon-resid", builder.iconResid);
		bundle.putBoolean("showIcon", builder.showIcon);
		
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// onShown fires once the activity is created, which is before the dialog is first resumed
		// and sized.
		if (listener != null) {
			listener.onShown();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		Size screenSize = ScreenMetrics.getScreenSize(getActivity()); 
		getDialog().getWindow().setLayout(screenSize.width, screenSize.height);
		
		getDialog().setCanceledOnTouchOutside(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int resId = getArguments().getInt("resid");
		
		View root = inflater.inflate(resId, container);
		
		applyBackground(root);
		
		return root;
	}
	
	private void applyBackground(View root) {
		if (backgroundEnabled) {
			root.findViewById(CoreResources.IdRes.dialog_background).setBackgroundDrawable(getResources().getDrawable(CoreResources.DrawableRes.background_login_dialog));
		}
	}
	
	/* Adds a child fragment into the login chooser dock. */
	public void addChooser(Fragment fragment) {
		// The dock view comes from this dialog's inflated layout, so that layout must contain
		// login_chooser_dock.
		getChildFragmentManager().beginTransaction().add(CoreResources.IdRes.login_chooser_dock, fragment).commit();
	}
	
	public void setListener(LoginListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult() " + requestCode + " " + resultCode + " " + data);
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwarding lets the child fragments in the dock receive results delivered to this
		// dialog, in the order the child manager lists them.
		List<Fragment> frags = getChildFragmentManager().getFragments();
		
		for (Fragment fragment : frags) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static class LoginDialogBuilder {
		private int size = 0;
		/**
		 * Only the size has a setter, so the layout, the icon and the icon flag always keep these
		 * defaults.
		 */
		private int resid = CoreResources.LayoutRes.dialog_login;
		private int iconResid = CoreResources.DrawableRes.banner;
		private boolean showIcon = true;
		
		public LoginDialogBuilder setSize(int size) {
			this.size = size;
			return this;
		}
		
		public LoginDialogFragment build() {
			return LoginDialogFragment.newInstance(this);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling here means the back key, since touches outside are ignored; closing
				// through dismiss() does not reach this listener.
				if (listener != null)
				{
					listener.onCancel();
				}
			}
		});
	}

	public void enableBackground() {
		backgroundEnabled = true;
	}
}

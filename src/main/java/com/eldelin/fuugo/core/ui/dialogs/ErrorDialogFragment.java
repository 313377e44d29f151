/*
 * Dialog fragment that shows an error's header, body and a collapsible details text, with an
 * accept button and an optional reject button. The static factories pack everything into the
 * fragment's argument Bundle, and the lifecycle methods read it back. onCreate picks the theme,
 * onCreateView fills the views and wires the buttons, onResume sizes the window and onStart hooks
 * dismissal. Button clicks go to the DialogActionListener and every dismissal goes to the
 * LoginListener; the caller sets both after construction.
 */
package com.eldelin.fuugo.core.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldelin.fuugo.core.CoreResources;
import com.eldelin.fuugo.utils.Error;

import java.util.Vector;

public class ErrorDialogFragment extends DialogFragment {	
	/**
	 * The listeners live only in fields, not in the arguments, so a fragment recreated by the
	 * system has none until they are set again.
	 */
	private DialogActionListener listener = null;
	private LoginListener dismissListener = null;
	
	/**
	 * The details are built from the whole list, while the single header and body come from the
	 * caller, not from the errors. No button texts or flags are stored, so the layout defaults
	 * apply and the details button is shown.
	 */
	public static ErrorDialogFragment newInstance(String header, String body, Vector<Error> errors, boolean isFullscreen) {
		ErrorDialogFragment dialog = new ErrorDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("header", header);
		args.putString("body", body);
		args.putString("details", buildDetailsList(errors));
		args.putBoolean("isFullscreen", isFullscreen);
		
		dialog.setArguments(args);
		
		return dialog;
	}
	
	public static ErrorDialogFragment newInstanceFromError(Error error, boolean isFullscreen) {
		ErrorDialogFragment dialog = new ErrorDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("header", error.getHeader());
		args.putString("body", error.getBody());
		args.putString("details", buildDetails(error));
		args.putBoolean("isFullscreen", isFullscreen);
		
		dialog.setArguments(args);
		
		return dialog;
	}
	
	public static ErrorDialogFragment newInstanceWithButtons(Error error, 
															String acceptButtonText,
															String rejectButtonText,
															boolean isCancelEnabled,
															boolean shouldHideDetails,
															boolean isFullscreen) {
		ErrorDialogFragment dialog = new ErrorDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("header", error.getHeader());
		args.putString("body", error.getBody());
		args.putString("details", buildDetails(error));
		args.putString("acceptButtonText", acceptButtonText);
		args.putString("rejectButtonText", rejectButtonText);
		args.putBoolean("isCancelEnabled", isCancelEnabled);
		args.putBoolean("shouldHideDetails", shouldHideDetails);
		args.putBoolean("isFullscreen", isFullscreen);
		
		dialog.setArguments(args);
		
		return dialog;
	}
	
	/**
	 * Puts the optional description on its own line, then the code in parentheses. For description
	 * Timeout and code 42 the result is Timeout, a newline, then (42).
	 */
	private static String buildDetails(Error error) {
		StringBuffer details = new StringBuffer();
		
		if (error.hasDescription()) {
			details.append(error.getDescription());
			details.append("\n");
		}
		
		details.append("(").append(error.getCode()).append(")");
		
		return details.toString();
	}
	
	/**
	 * One error gives the same text as buildDetails, without its body. Otherwise each error
	 * becomes its index in brackets, its body, its optional description and its code, each on its
	 * own line. Entries are separated by a blank line, with none after the last, and an empty list
	 * gives an empty string.
	 */
	private static String buildDetailsList(Vector<Error> errors) {
		StringBuffer details = new StringBuffer();
		
		if (errors.size() == 1) {
			Error error = errors.firstElement();
			details.append(buildDetails(error));
		}
		else {
			for (Error error : errors) {
				details.append("[");
				details.append(errors.indexOf(error));
				details.append("]");
				details.append("\n");
				details.append(error.getBody());
				details.append("\n");
				
				if (error.hasDescription()) {
					details.append(error.getDescription());
					details.append("\n");
				}
				
				details.append("(");
				details.append(error.getCode());
				details.append(")");
				
				if (error != errors.lastElement()) {
					details.append("\n");
					details.append("\n");
				}
			}
		}
		
		return details.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen uses a translucent full-screen theme without a title bar; otherwise the
		// dialog has no frame.
		if (getArguments().getBoolean("isFullscreen", false))
			setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		else
			setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Dialogs that are not fullscreen take the large dialog width and height, in pixels, from
		// dimension resources.
		if (getArguments().getBoolean("isFullscreen", false))
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		else
			getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(CoreResources.DimenRes.dialog_large_width),
											  getResources().getDimensionPixelSize(CoreResources.DimenRes.dialog_large_height));
		
		getDialog().setCanceledOnTouchOutside(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(CoreResources.LayoutRes.dialog_error, container);
		
		Button cancelButton = (Button) root.findViewById(CoreResources.IdRes.cancelButton);
		// The reject button is optional in the layout, but the accept button below is assumed to
		// be present.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
					if (listener != null) {
						listener.onReject();
					}
				}
			});
			
			// Only newInstanceWithButtons sets this flag; otherwise the button keeps the
			// visibility given in the layout.
			if (getArguments().getBoolean("isCancelEnabled", false)) {
				cancelButton.setVisibility(View.VISIBLE);
			}
			
			String rejectButtonText = getArguments().getString("rejectButtonText");
			
			if (rejectButtonText != null) {
				cancelButton.setText(rejectButtonText);
			}
		}
		
		Button okButton = (Button) root.findViewById(CoreResources.IdRes.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				if (listener != null) {
					listener.onAccept();
				}
			}
		});
		
		String acceptButtonText = getArguments().getString("acceptButtonText");
		
		if (acceptButtonText != null) {
			okButton.setText(acceptButtonText);
		}
		
		okButton.requestFocus();
		
		String header = getArguments().getString("header");
		
		if (header != null) {
			TextView errorTitle = (TextView) root.findViewById(CoreResources.IdRes.dialog_error_title);
			errorTitle.setText(header);
		}
		
		TextView bodyView = (TextView) root.findViewById(CoreResources.IdRes.dialog_error_body);
		bodyView.setText(getArguments().getString("body"));
		
		final TextView detailsView = (TextView) root.findViewById(CoreResources.IdRes.dialog_error_details);
		detailsView.setText(getArguments().getString("details"));
		
		Button detailsButton = (Button) root.findViewById(CoreResources.IdRes.detailsButton);
		// A missing flag reads as false, so the two simpler factories keep the details button.
		if (getArguments().getBoolean("shouldHideDetails")) {
			detailsButton.setVisibility(View.GONE);
		}
		else {
			final View topSpacer = root.findViewById(CoreResources.IdRes.dialog_error_top_spacer);
			
			detailsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each click flips the details text, and the optional top spacer takes the
					// opposite visibility.
					if (detailsView.isShown()) {
						detailsView.setVisibility(View.GONE);
						if (topSpacer != null) {
							topSpacer.setVisibility(View.VISIBLE);
						}
					}
					else {
						detailsView.setVisibility(View.VISIBLE);
						if (topSpacer != null) {
							topSpacer.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		
		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Setting a dismiss listener replaces the one DialogFragment installed on its
				// dialog, so the fragment's own onDismiss is called here to keep its dismissal
				// handling. The LoginListener's onCancel then runs for every dismissal, including
				// those caused by either button.
				ErrorDialogFragment.this.onDismiss(dialog);
				if (dismissListener != null) {
					dismissListener.onCancel();
				}
			}
		});
	}

	public void setListener(DialogActionListener listener) {
		this.listener = listener;
	}
	
	public void setDismissListener(LoginListener listener) {
		this.dismissListener = listener;
	}
}

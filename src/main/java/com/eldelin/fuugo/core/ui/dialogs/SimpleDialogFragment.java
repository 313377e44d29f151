package com.eldelin.fuugo.core.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldelin.fuugo.core.CoreResources;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.utils.Size;

/**
 * Simple dialog widget that can be used throughout the application wherever a dialog should be displayed.
 * <p>
 * Instances are created through the {@link SimpleDialogBuilder}.
 * 
 * @see SimpleDialogBuilder
 */
public class SimpleDialogFragment extends DialogFragment 
{
	/**
	 * Set in onCreateView and null before that.
	 */
	protected View rootView;
	protected DialogActionListener listener = null;
	
	/**
	 * Please use the builder since this method is not supported as an external API.
	 * 
	 * @param builder The builder used to build this instance.
	 * @return A SimpleDialogFragment with the specified attributes in the builder.
	 */
	private static SimpleDialogFragment createInstance(SimpleDialogBuilder builder)
	{
		SimpleDialogFragment retVal = new SimpleDialogFragment();
		retVal.setArguments(buildArguments(builder));
		
		return retVal;
	}
	
	/**
	 * Builds a 'Bundle' instance from a specified Builder. This method is called from
	 * 'createInstance'. The resulting Bundle is later supplied as arguments to the dialog.
	 * <p>
	 * This method is declared as protected to be also able to be called from a subclass.
	 * 
	 * @param builder The builder to use to define the dialog settings.
	 * @return An appropriate Bundle with settings from builder.
	 */
	protected static final Bundle buildArguments(SimpleDialogBuilder builder)
	{
		// These keys are read back in onResume and setupViews, so renaming one means changing both
		// sides.
		Bundle bundle = new Bundle();
		
		bundle.putString("body", builder.body);
		bundle.putString("header", builder.header);
		bundle.putBoolean("enableRejectButton", builder.enableRejectButton);
		bundle.putString("acceptButtonText", builder.acceptButtonText);
		bundle.putString("rejectButtonText", builder.rejectButtonText);
		bundle.putInt("size", builder.size);
		bundle.putInt("resid", builder.resid);
		bundle.putInt("icon-resid", builder.iconResid);
		bundle.putBoolean("showIcon", builder.showIcon);
		
		return bundle;
	}
	
	/**
	 * Sets the dialog size that has been specified in the size option of the builder:
	 * 0 is the standard size, 1 the large size and any other value the screen size.
	 * <p>
	 * Any overriding subclass of this method should at least retain the call to <em>super.onResume</em>, 
	 * at the beginning, in order to get the call to 'setCanceledOnTouchOutside'.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	
		// Any value other than 0 or 1 uses the screen size, but only 2 also gets the body padding
		// in setupViews.
		int size = getArguments().getInt("size");
		if (size == 0)
		{
			getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(CoreResources.DimenRes.dialog_width),
											  getResources().getDimensionPixelSize(CoreResources.DimenRes.dialog_height));
		}
		else if (size == 1)
		{
			getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(CoreResources.DimenRes.dialog_large_width),
											  getResources().getDimensionPixelSize(CoreResources.DimenRes.dialog_large_height));
		}
		else
		{
			Size screenSize = ScreenMetrics.getScreenSize(getActivity()); 
			getDialog().getWindow().setLayout(screenSize.width, screenSize.height);
		}
		
		getDialog().setCanceledOnTouchOutside(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout must contain okButton, dialog_simple_title and dialog_simple_body.
		// cancelButton is optional.
		rootView = inflater.inflate(getArguments().getInt("resid"), container);
		setupViews();
		
		return rootView;
	}
	
	/* Setup the view after a call to onCreateView */
	protected void setupViews()
	{
		/* Setup cancel button if supposed to */
		Button cancelButton = (Button) rootView.findViewById(CoreResources.IdRes.cancelButton);
		if (cancelButton != null)
		{
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					getDialog().dismiss();
					if (listener != null)
					{
						listener.onReject();
					}
				}
			});
			
			// An absent or false flag leaves the layout's own visibility.
			if (getArguments().getBoolean("enableRejectButton", false))
			{
				cancelButton.setVisibility(View.VISIBLE);
			}
			
			String rejectButtonText = getArguments().getString("rejectButtonText");
			
			if (rejectButtonText != null)
			{
				cancelButton.setText(rejectButtonText);
			}
		}
		
		/* Setup accept button behavior */
		Button okButton = (Button) rootView.findViewById(CoreResources.IdRes.okButton);
		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				getDialog().dismiss();
				if (listener != null)
				{
					listener.onAccept();
				}
			}
		});
		
		String acceptButtonText = getArguments().getString("acceptButtonText");
		
		if (acceptButtonText != null)
		{
			okButton.setText(acceptButtonText);
		}
		
		okButton.requestFocus();
		
		TextView dialogHeader = (TextView) rootView.findViewById(CoreResources.IdRes.dialog_simple_title);
		String header = getArguments().getString("header");
		
		// A null header keeps the layout's title text, and an empty one hides the title view.
		if (header != null)
		{
			dialogHeader.setText(header);
			
			if (header.isEmpty())
			{
				dialogHeader.setVisibility(View.GONE);
			}
		}
		
		// The icon sits to the left of the header text, and 0 clears every compound drawable.
		if (getArguments().getBoolean("showIcon"))
		{
			dialogHeader.setCompoundDrawablesWithIntrinsicBounds(getArguments().getInt("icon-resid"), 0, 0, 0);
		}
		else
		{
			dialogHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		TextView bodyView = (TextView) rootView.findViewById(CoreResources.IdRes.dialog_simple_body);
		/* Size 2 is the screen-sized dialog */
		if (getArguments().getInt("size") == 2)
		{
			// Raw pixels, not density-scaled: on a 720px-wide screen only 120px remain for the
			// text.
			bodyView.setPadding(300, 0, 300, 0);
		}
		
		/* Body is HTML with clickable links */
		String bodyString = getArguments().getString("body");
		// A null body leaves the layout's own text and sets no movement method.
		if (bodyString != null)
		{
			bodyView.setText(Html.fromHtml(bodyString));
			bodyView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Not stored in the arguments, so it must be set again after recreation.
	 */
	public void createInstance(DialogActionListener listener)
	{
		this.listener = listener;
	}
	
	
	/**
	 * Simple builder class for the {@link SimpleDialogFragment}.
	 * <p>
	 * The default size is 0 (standard) and the default layout is <em>dialog_simple_2</em>.
	 * <p>
	 * If an instance of this class is passed to the {@link InputDialogFragment} argument building, the
	 * password option is left out.
	 */
	public static class SimpleDialogBuilder 
	{
		/**
		 * Every field has a default, so build() works even when no setter is called.
		 */
		private String header = null;
		private String body = null;
				
		// Behavior settings
		private boolean enableRejectButton = false;
		
		// Custom button names
		private String acceptButtonText = null;
		private String rejectButtonText = null;
		
		// Appearance settings
		private int size = 0;
		private int resid = CoreResources.LayoutRes.dialog_simple_2;
		
		private int iconResid = CoreResources.DrawableRes.icon_info;
		private boolean showIcon = true;
		
		public SimpleDialogBuilder setHeader(String header)
		{
			this.header = header;
			return this;
		}
		
		public SimpleDialogBuilder setBody(String body)
		{
			this.body = body;
			return this;
		}
		
		public SimpleDialogBuilder setEnableRejectButton(boolean enableRejectButton)
		{
			this.enableRejectButton = enableRejectButton;
			return this;
		}
		
		public SimpleDialogBuilder setAcceptButtonText(String acceptButtonText)
		{
			this.acceptButtonText = acceptButtonText;
			return this;
		}
		
		public SimpleDialogBuilder setRejectButtonText(String rejectButtonText)
		{
			this.rejectButtonText = rejectButtonText;
			return this;
		}
		
		/**
		 * 0 is the standard size and 1 the large size; any other value sizes the dialog to the
		 * screen.
		 */
		public SimpleDialogBuilder setSize(int size)
		{
			this.size = size;
			return this;
		}
		
		/**
		 * Used only while showIcon is true.
		 */
		public SimpleDialogBuilder setIconResid(int resid)
		{
			iconResid = resid;
			return this;
		}
		
		public SimpleDialogBuilder setShowIcon(boolean showIcon)
		{
			this.showIcon = showIcon;
			return this;
		}
		
		public SimpleDialogFragment build()
		{
			return SimpleDialogFragment.createInstance(this);
		}
	}
}

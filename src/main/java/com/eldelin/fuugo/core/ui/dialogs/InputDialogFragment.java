package com.eldelin.fuugo.core.ui.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eldelin.fuugo.core.CoreResources;

/**
 * A variant of the SimpleDialogFragment that supports user input.
 * 
 * @see SimpleDialogFragment
 */
public class InputDialogFragment extends SimpleDialogFragment
{
	/* This class has the exact same behavior as 'SimpleDialogFragment' except of the added EditText field in the view. */
	private EditText inputField;
	
	/**
	 * Private; instances come only from InputDialogBuilder.
	 */
	private static InputDialogFragment newInstance(SimpleDialogBuilder builder)
	{
		InputDialogFragment retVal = new InputDialogFragment();
		retVal.setArguments(buildInputArguments(builder));
		
		return retVal;
	}
	
	/**
	 * A plain SimpleDialogBuilder adds no isPassword key, and a missing key reads as false later.
	 */
	protected static Bundle buildInputArguments(SimpleDialogBuilder builder)
	{
		Bundle bundle = SimpleDialogFragment.buildArguments(builder);
		
		if (builder instanceof InputDialogBuilder)
		{
			bundle.putBoolean("isPassword", ((InputDialogBuilder)builder).password);
		}
		
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Always uses dialog_input and ignores the builder's layout id. That layout must contain
		// every view that setupViews looks up.
		rootView = inflater.inflate(CoreResources.LayoutRes.dialog_input, container);
		setupViews();
		
		return rootView;
	}
	
	@Override
	protected void setupViews()
	{
		// The base setup runs first, so the buttons, header and body are wired before the input
		// field.
		super.setupViews();
		
		inputField = (EditText)rootView.findViewById(CoreResources.IdRes.dialog_text_input);
		
		/* Numeric password input */
		if (getArguments().getBoolean("isPassword"))
		{	
			// Limits input to digits and masks it.
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{	
				boolean retVal = false;
				// Done on the keyboard reports onAccept but does not dismiss the dialog, unlike
				// the ok button.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					retVal = true;
					
					if (listener != null)
					{
						listener.onAccept();
					}
				}
	            return retVal;
			}
		});
		
		// Requested after the ok button takes focus, so the input field ends up focused.
		inputField.requestFocus();
	}
	
	/**
	 * Returns the currently input text inside this dialog's EditText field.
	 * 
	 * @return Text as String. 
	 */
	public String getInputText()
	{
		// Valid only after onCreateView; before that inputField is null.
		return inputField.getText().toString();
	}
	
	
	/**
	 * A builder class that specifies build options for instances of {@link InputDialogFragment}.
	 */
	public static class InputDialogBuilder extends SimpleDialogBuilder
	{
		private boolean password = false;
		
		@Override
		public SimpleDialogFragment build()
		{
			// Overridden so that code using the base builder API still gets an
			// InputDialogFragment.
			return buildInput();
		}
		
		public InputDialogFragment buildInput()
		{
			return InputDialogFragment.newInstance(this);
		}
		
		/**
		 * Sets whether or not this field should be displayed and handled as a password.
		 * 
		 * @param password <em>true</em> if input field should be treated as a password, <em>false</em> otherwise.
		 * @return A reference to this builder.
		 */
		public InputDialogBuilder setPassword(boolean password)
		{
			this.password = password;
			
			return this;
		}		
	}
}

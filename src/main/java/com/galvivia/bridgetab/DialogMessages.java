/*
 * Builds styled AlertDialogs for the app's notices and questions. Each factory follows the same
 * steps: a centered TextView title enlarged 2.5 times and tinted, a bold message, and buttons
 * whose labels are enlarged twice, white and bold. Button clicks go through CommandWrapper, which
 * dismisses the dialog before running the caller's Command. Some factories take their title and
 * message from the caller. The others read fixed string resources and offer a single OK button
 * whose command does nothing, so clicking it only closes the dialog. The dialogs are created but
 * not shown; callers must call show() themselves.
 */
package com.galvivia.bridgetab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.TextView;

public class DialogMessages
{

	private static final CommandWrapper DISMISS = new CommandWrapper(Command.NO_OP);

	/**
	 * Adapts a Command to a dialog click listener. The same wrapper type serves both positive and
	 * negative buttons, so the command alone decides what a click does.
	 */
	public static class CommandWrapper implements DialogInterface.OnClickListener {
		private Command command;

		public CommandWrapper(Command command) {
			this.command = command;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// Dismissing comes first, so the dialog is already closing when the command runs, even
			// if the command opens another dialog.
			dialogInterface.dismiss();
			command.execute();
		}
	}

	/**
	 * Single-method action run after a button click. NO_OP is a shared instance that does nothing.
	 */
	public static interface Command {
		public static final Command NO_OP = new Command() {

			@Override
			public void execute() {
			}
		};

		public void execute();
	}

	/**
	 * Two-button dialog: teki is the title and texti is the message. The negative button shows
	 * R.string.skip_feedback and runs negativecommand. The positive button shows
	 * R.string.try_again and runs positivecommand.
	 */
	public static AlertDialog createWarningDialog(Context context, Command negativecommand, Command positivecommand, String texti, String teki) {
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		// Cancelable, so the back key closes the dialog without running either command.
		dialog_build.setCancelable(true);

    	// Set custom title
		Spannable string = new SpannableString(teki);
		// RelativeSizeSpan scales the span relative to the TextView's own text size, so the title
		// draws at 2.5 times the default size.
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	// A custom title view replaces the builder's default title, so the spans and centering
    	// above take effect.
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	Spannable message_string = new SpannableString(texti);
     	    	
    	// Bold covers the whole message. A flag of 0 is used here, unlike the exclusive flags on
    	// the other spans.
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    // Asks for the inverted dialog background so that the white button labels stand out.
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.skip_feedback);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    // negativecommand is wrapped in a fresh CommandWrapper for each dialog, so no listener
	    // state is shared between dialogs.
	    dialog_build.setNegativeButton(negative_string, new CommandWrapper(negativecommand));
	 	
	 	String try_again = context.getResources().getString(R.string.try_again);
	 	Spannable positive_string = new SpannableString(try_again);
    	positive_string.setSpan(new RelativeSizeSpan(2.0f), 0, positive_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	positive_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, positive_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	positive_string.setSpan(new StyleSpan(Typeface.BOLD), 0, positive_string.length(), 0);
	    dialog_build.setPositiveButton(positive_string, new CommandWrapper(positivecommand));
 
	    return dialog_build.create();
	}

	/**
	 * Same layout and commands as createWarningDialog. The only difference is that the negative
	 * button shows R.string.skip instead of R.string.skip_feedback.
	 */
	public static AlertDialog createSkipDialog(Context context, Command negativecommand, Command positivecommand, String texti, String teki) {
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		Spannable string = new SpannableString(teki);
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	Spannable message_string = new SpannableString(texti);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.skip);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    dialog_build.setNegativeButton(negative_string, new CommandWrapper(negativecommand));
	 	
	 	String try_again = context.getResources().getString(R.string.try_again);
	 	Spannable positive_string = new SpannableString(try_again);
    	positive_string.setSpan(new RelativeSizeSpan(2.0f), 0, positive_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	positive_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, positive_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	positive_string.setSpan(new StyleSpan(Typeface.BOLD), 0, positive_string.length(), 0);
	    dialog_build.setPositiveButton(positive_string, new CommandWrapper(positivecommand));
 
	    return dialog_build.create();
	}

	/**
	 * Not cancelable, so the user must press one of the two buttons. The negative button is
	 * labelled R.string.Yes and runs negativecommand; the positive button is labelled R.string.No
	 * and runs positivecommand. Callers must pass their commands in that order.
	 */
	public static AlertDialog createYesNoDialog(Context context, Command negativecommand, Command positivecommand, String texti, String teki) {
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		// With cancel disabled, back and outside taps are ignored, and the dialog closes only
		// through a CommandWrapper click.
		dialog_build.setCancelable(false);

    	// Set custom title
		Spannable string = new SpannableString(teki);
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	Spannable message_string = new SpannableString(texti);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.Yes);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    dialog_build.setNegativeButton(negative_string, new CommandWrapper(negativecommand));
	 	
	 	String try_again = context.getResources().getString(R.string.No);
	 	Spannable positive_string = new SpannableString(try_again);
    	positive_string.setSpan(new RelativeSizeSpan(2.0f), 0, positive_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	positive_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, positive_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	positive_string.setSpan(new StyleSpan(Typeface.BOLD), 0, positive_string.length(), 0);
	    dialog_build.setPositiveButton(positive_string, new CommandWrapper(positivecommand));
 
	    return dialog_build.create();
	}

	/**
	 * Fixed notice built from R.string.no_response and R.string.no_response_text, with one OK
	 * button.
	 */
	public static AlertDialog createNoCommDialog(Context context) {
		// The empty command makes the OK click only dismiss the dialog. It does the same as
		// Command.NO_OP.
		Command gray_command = new Command() {
			
			@Override
			public void execute() {}
		};
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		String item = context.getResources().getString(R.string.no_response);
		Spannable string = new SpannableString(item);
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	String item_text = context.getResources().getString(R.string.no_response_text);
    	Spannable message_string = new SpannableString(item_text);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.ok);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    // The single button is set as the positive button, even though the local names say
	    // negative.
	    dialog_build.setPositiveButton(negative_string, new CommandWrapper(gray_command));
 
	    return dialog_build.create();
	}

	/**
	 * Fixed notice built from R.string.not_started and R.string.not_started_text, with the same
	 * single OK button as createNoCommDialog.
	 */
	public static AlertDialog createNotStartedDialog(Context context) {
		Command gray_command = new Command() {
			
			@Override
			public void execute() {}
		};
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		String item = context.getResources().getString(R.string.not_started);
		Spannable string = new SpannableString(item);
		
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	String item_text = context.getResources().getString(R.string.not_started_text);
    	Spannable message_string = new SpannableString(item_text);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.ok);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    dialog_build.setPositiveButton(negative_string, new CommandWrapper(gray_command));
 
	    return dialog_build.create();
	}

	/**
	 * Fixed notice built from R.string.conflict and R.string.conflict_text, with one OK button
	 * that only dismisses.
	 */
	public static AlertDialog createConflictDialog(Context context) {
		Command gray_command = new Command() {
			
			@Override
			public void execute() {}
		};
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		String item = context.getResources().getString(R.string.conflict);
		Spannable string = new SpannableString(item);
		
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	String item_text = context.getResources().getString(R.string.conflict_text);
    	Spannable message_string = new SpannableString(item_text);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.ok);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    dialog_build.setPositiveButton(negative_string, new CommandWrapper(gray_command));
 
	    return dialog_build.create();
	}

	/**
	 * Fixed notice built from R.string.taken and R.string.taken_text, with one OK button that only
	 * dismisses.
	 */
	public static AlertDialog createTakenDialog(Context context) {
		Command gray_command = new Command() {
			
			@Override
			public void execute() {}
		};
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		String item = context.getResources().getString(R.string.taken);
		Spannable string = new SpannableString(item);
		
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	String item_text = context.getResources().getString(R.string.taken_text);
    	Spannable message_string = new SpannableString(item_text);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.ok);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    dialog_build.setPositiveButton(negative_string, new CommandWrapper(gray_command));
 
	    return dialog_build.create();
	}

	/**
	 * Fixed notice built from R.string.doesntexist and R.string.doesntexist_text, with one OK
	 * button that only dismisses.
	 */
	public static AlertDialog createExistDialog(Context context) {
		Command gray_command = new Command() {
			
			@Override
			public void execute() {}
		};
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		String item = context.getResources().getString(R.string.doesntexist);
		Spannable string = new SpannableString(item);
		
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	String item_text = context.getResources().getString(R.string.doesntexist_text);
    	Spannable message_string = new SpannableString(item_text);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.ok);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    dialog_build.setPositiveButton(negative_string, new CommandWrapper(gray_command));
 
	    return dialog_build.create();
	}

	/**
	 * General one-button notice. Note the order of the arguments: item_text is the message body
	 * and item is the red title.
	 */
	public static AlertDialog createTextDialog(Context context, String item_text, String item)
	{
		Command gray_command = new Command() {
			
			@Override
			public void execute() {}
		};
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		Spannable string = new SpannableString(item);
		
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	Spannable message_string = new SpannableString(item_text);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.ok);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    dialog_build.setPositiveButton(negative_string, new CommandWrapper(gray_command));
 
	    return dialog_build.create();
	}

	/**
	 * The notice for a failed request's status: no network, wrong network, no response, and no
	 * communication for anything else (a timeout).
	 */
	public static AlertDialog createCommErrorDialog(Context context, String status)
	{
		// These defaults are used for any status that matches none of the checks below.
		int text = R.string.comm_nocomm_text, title = R.string.comm_nocomm;
		// status must not be null, since calling startsWith on null throws. The first two checks
		// match on prefixes, so "nonetwork:wifi" selects the no-network texts. "noresponse" must
		// match exactly, so "noresponse2" falls through to the default no-communication texts.
		if (status.startsWith("nonetwork")) {
			text = R.string.comm_no_network_text;
			title = R.string.comm_no_network;
		} else if (status.startsWith("wrongnetwork")) {
			text = R.string.comm_wrong_network_text;
			title = R.string.comm_wrong_network;
		} else if (status.equals("noresponse")) {
			text = R.string.comm_no_response_text;
			title = R.string.comm_no_response;
		}
		// Resolves both resource ids to strings and hands them to createTextDialog in its
		// (message, title) order.
		return createTextDialog(context, context.getResources().getString(text), context.getResources().getString(title));
	}

	/**
	 * Like createTextDialog, but with a white title and no forced inverse background.
	 */
	public static AlertDialog createTextDialog2(Context context, String item_text, String item)
	{
		Command gray_command = new Command() {
			
			@Override
			public void execute() {}
		};
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		Spannable string = new SpannableString(item);
		
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// White is used for the title here, where the other dialogs use red.
		string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	Spannable message_string = new SpannableString(item_text);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    // setInverseBackgroundForced is not called here, so the dialog keeps the theme's normal
	    // background behind the white title and labels.
	    dialog_build.setMessage(message_string);
	 	String skip_feedback = context.getResources().getString(R.string.ok);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    dialog_build.setPositiveButton(negative_string, new CommandWrapper(gray_command));
 
	    return dialog_build.create();
	}

	/**
	 * Like createTextDialog, with the title color picked by colkey.
	 */
	public static AlertDialog createTextDialogColor(Context context, String item_text, String item, String colkey)
	{
		Command gray_command = new Command() {
			
			@Override
			public void execute() {}
		};
		AlertDialog.Builder dialog_build = new AlertDialog.Builder(context);
		dialog_build.setCancelable(true);

    	// Set custom title
		Spannable string = new SpannableString(item);
		
		string.setSpan(new RelativeSizeSpan(2.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Only the exact string "red" gives a red title; any other value, including "Red", gives
		// green. colkey must not be null, since calling equals on null throws.
		if(colkey.equals("red")) {string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);}
		else {string.setSpan(new ForegroundColorSpan(Color.GREEN), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);}
    	TextView title = new TextView(context);

    	title.setGravity(Gravity.CENTER);
    	title.setText(string);
    	dialog_build.setCustomTitle(title);
    	
    	// Set custom text
    	Spannable message_string = new SpannableString(item_text);
     	    	
    	message_string.setSpan(new StyleSpan(Typeface.BOLD), 0, message_string.length(), 0);
	    dialog_build.setMessage(message_string);
	    dialog_build.setInverseBackgroundForced(true);
	 	String skip_feedback = context.getResources().getString(R.string.ok);
	 	Spannable negative_string = new SpannableString(skip_feedback);
    	negative_string.setSpan(new RelativeSizeSpan(2.0f), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, negative_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	negative_string.setSpan(new StyleSpan(Typeface.BOLD), 0, negative_string.length(), 0);
	    // As in the other notices, the OK button is the positive button and its click only
	    // dismisses the dialog.
	    dialog_build.setPositiveButton(negative_string, new CommandWrapper(gray_command));
 
	    return dialog_build.create();
	}
}

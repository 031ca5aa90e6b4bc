/*
 * Builds the table header. onCreateView inflates it, picks a text scale from the screen width,
 * loads the card font and the four suit colours, and wires its buttons to forward clicks and
 * help-button touches to the host activity through OnFragmentInteractionListener. UpdateFragment
 * later reads the contract, declarer, table, board and trick result from Sqlhelper and restyles or
 * hides the matching header buttons, while replaceTrickswLead puts the opening lead on the result
 * button instead. Both methods find views through getActivity() and use the scale, colours and
 * font set in onCreateView, so the view must be created and attached first.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link com.galvivia.bridgetab.HeaderFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HeaderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HeaderFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate; they stay null when the fragment was built
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; both listeners check it for null,
     * so events that arrive while detached are dropped.
     */
    private OnFragmentInteractionListener mListener;
    
    /**
     * Suit colours as ARGB ints, loaded from default shared preferences in onCreateView with
     * built-in fallbacks.
     */
    int clubcolour;
    int diamondcolour;
    int heartcolour;
    int spadecolour;
    
    /**
     * Relative text size for header labels: 1.1 on screens narrower than 400 dp, otherwise 2.0. It
     * is zero until onCreateView runs.
     */
    float scalefactor;
    
    Typeface card_font;
	
	/**
	 * Shared by the contract, dealer, made, table and board buttons; the host tells them apart by
	 * the view it receives.
	 */
	View.OnClickListener headerlistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mListener != null) {
		    	mListener.onFragmentInteraction(view);
		    }
		}
		
	};

	private View.OnTouchListener headertouchlistener= new View.OnTouchListener() {

		private Rect rect;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mListener != null) {
		    	mListener.onFragmentInteraction(v,event);
		    }
			// Returning true consumes every touch on the help button, so that button delivers no
			// click events of its own.
			return true;
		}
		
	};


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HeaderFragment.
     */
    public static HeaderFragment newInstance(String param1, String param2) {
        HeaderFragment fragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HeaderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	
        View view =  inflater.inflate(R.layout.fragment_header, container, false);
        
		Display display=getActivity().getWindowManager().getDefaultDisplay();
	      DisplayMetrics displaymetrics = new DisplayMetrics();
	      display.getMetrics(displaymetrics);
	      
	      float dens=getResources().getDisplayMetrics().density;
	      
	      int screenheight = displaymetrics.heightPixels;
		     int screenwidth = displaymetrics.widthPixels;
		     // Width in dp decides the scale: for example, 1080 px at density 3.0 is 360 dp,
		     // giving 1.1, while 1600 px at density 2.0 is 800 dp, giving 2.0.
		     if (screenwidth/dens < 400) {
      	       scalefactor=1.1f;
  	       }
  	       else
  	       {
  	         scalefactor=2.0f;
  	       }
		     

		card_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cards21.ttf");

        
	       SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	
		
		
		// Each colour is read only if its key exists, otherwise the same built-in default is used.
		// The club default 20,179,50 equals the 0xff14b332 used later for passes and club leads.
		if (preferences.contains("clubcolour")) {
			clubcolour= preferences.getInt("clubcolour", Color.rgb(20,179, 50));
		} else 
	    	clubcolour= Color.rgb(20,179, 50);
		
		if (preferences.contains("diamondcolour")) {
			diamondcolour= preferences.getInt("diamondcolour", Color.rgb(255,128,0));
		} else 
			diamondcolour= Color.rgb(255,128,0); //orange
		
		if (preferences.contains("heartcolour")) {
			heartcolour= preferences.getInt("heartcolour", Color.rgb(255,0,0));
		} else 
			heartcolour= Color.RED;
		
		
		if (preferences.contains("spadecolour")) {
			spadecolour= preferences.getInt("spadecolour", Color.rgb(0,0,255));
		} else 
			spadecolour= Color.BLUE;


		view.findViewById(R.id.fragbutton).setOnClickListener(headerlistener);
		view.findViewById(R.id.dealer_button).setOnClickListener(headerlistener);
		view.findViewById(R.id.made_button).setOnClickListener(headerlistener);
		// The help button gets a touch listener instead of a click listener, so the host receives
		// its raw MotionEvents.
		view.findViewById(R.id.help_button).setOnTouchListener(headertouchlistener);
		view.findViewById(R.id.table_button).setOnClickListener(headerlistener);
		
	    String title = (String)getResources().getText(R.string.help);
	    Spannable titleStyled = new SpannableString(title);
	    titleStyled.setSpan(new ForegroundColorSpan(Color.parseColor("#008800")), 0, titleStyled.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    // The cast requires help_button in fragment_header to be a VerticalTextButton2, otherwise
	    // it throws ClassCastException.
	    VerticalTextButton2 help_btn = (VerticalTextButton2) view.findViewById(R.id.help_button);
	    
	    help_btn.set_label(getResources().getString(R.string.help));
	    help_btn.setTextColor(getResources().getColor(R.color.green3));
	    
	    help_btn.setYLimit(0.8f);
	    help_btn.setSquareY();
	    
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

	/**
	 * Refreshes every header element from the current Sqlhelper state. contract_level and
	 * settings3 are parsed unconditionally, so they must hold integers even when no contract or
	 * result exists.
	 */
	public void UpdateFragment() {
        boolean flag_hide_button;

    	Sqlhelper sq_helper = Sqlhelper.getInstance(getActivity());
    	
        String multiplier;
        String number;
        // number is the contract text, and its character at index 1 selects a styling branch. For
        // skip and pass, multiplier (the contract_suit setting) is shown in its place.
        number = sq_helper.current_get_contract(getActivity());
        multiplier = sq_helper.get_setting("contract_suit");
        
        //cutting, splitting and hiding the board and contract buttons if no data
    	Spannable styled = new SpannableString(number);
    	
    	Button button = (Button)getActivity().findViewById(R.id.fragbutton);
    	 
    	boolean symbol_ok=true;
    	// regionMatches returns false when number is too short, so short strings fall through to
    	// the exact skip and pass checks or hide the button. The no-trump case compares two
    	// characters and only scales the text.
    	if (number.regionMatches(1, getResources().getString(R.string.symbol_nt),0,2)) {
    		styled.setSpan(new RelativeSizeSpan(scalefactor), 0, styled.length(),
    				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}

    	else if (number.regionMatches(1, getActivity().getResources().getString(R.string.new_club), 0, 1)) {
    		// Only the suit character at index 1 gets the colour and card font; the whole string
    		// is then scaled.
    		styled.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		styled.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styled.setSpan(new RelativeSizeSpan(scalefactor), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}

    	else if (number.regionMatches(1,getActivity().getResources().getString(R.string.new_diamond), 0, 1)) {
    		styled.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		styled.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		styled.setSpan(new RelativeSizeSpan(scalefactor), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}

    	else if (number.regionMatches(1, getActivity().getResources().getString(R.string.new_heart), 0, 1)) {
    		styled.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		styled.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		styled.setSpan(new RelativeSizeSpan(scalefactor), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
		
    	else if (number.regionMatches(1, getActivity().getResources().getString(R.string.new_spade), 0, 1)) {
    		styled.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		styled.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		styled.setSpan(new RelativeSizeSpan(scalefactor), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}    	
    	else if (number.equals(getActivity().getResources().getString(R.string.contr_skip))) 
    	{
    		// Skip and pass show the contract_suit value instead of the contract, at 80% of the
    		// header scale; pass is also coloured in the club green.
    		styled=new SpannableString(multiplier);
    		styled.setSpan(new RelativeSizeSpan(0.8f*scalefactor), 0, styled.length(),
    				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}

    	else if (number.equals(getActivity().getResources().getString(R.string.contr_pass))) 
    	{
    		styled=new SpannableString(multiplier);
    		styled.setSpan(new ForegroundColorSpan(0xff14b332), 0, styled.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		styled.setSpan(new RelativeSizeSpan(0.8f*scalefactor), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	else 
    	{
    		// Unrecognised contract text hides the contract button rather than showing it
    		// unstyled.
    		symbol_ok = false;
    	}

    	flag_hide_button = true;
    	if ( symbol_ok )
    	{
    		flag_hide_button = false;
        }

        if (flag_hide_button)
        { 
        	button.setVisibility(View.INVISIBLE);
        }
        else 
        {
        	button.setText(styled);
        	button.setVisibility(View.VISIBLE);
        }
    	
    	// TrickButton.settrick receives the raw tableno string, unparsed.
    	String table = sq_helper.get_setting("tableno");
    	
    	final TrickButton trickbutton = (TrickButton)getActivity().findViewById(R.id.table_button);
    	trickbutton.settrick(table);
    	
    	String dealer = sq_helper.get_setting("contract_declarer");
    	
    	final Button dealerbutton = (Button)getActivity().findViewById(R.id.dealer_button);
    	
    	Spannable dealer_styled = new SpannableString(dealer);
    	dealer_styled.setSpan(new RelativeSizeSpan(scalefactor), 0, dealer_styled.length(),
    			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	// An empty contract_declarer hides the dealer button, while any text shows it scaled.
    	if (dealer_styled.length() != 0)
    	{
    		dealerbutton.setText(dealer_styled);
    		dealerbutton.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		dealerbutton.setVisibility(View.INVISIBLE);
    	}
    	
    	String boardstring = sq_helper.get_setting("board");
    	int boardint;
    	// Both an empty value and "0" mean no board and hide the board button; any other
    	// non-numeric value makes parseInt throw.
    	if (boardstring.equals("") || boardstring.equals("0")) {
    		boardint= 0;
    	} 
    	else  
    		boardint= Integer.parseInt(boardstring);

    	RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.rel_header);

    	// Each call replaces the previous BoardButton in rel_header with a new one, centred.
    	View oldboard = layout.findViewById(R.id.button_board);
    	if (oldboard instanceof BoardButton)
    		layout.removeView(oldboard);
    	// The replacement takes the fixed id button_board so the next call can find and remove it,
    	// and it reuses headerlistener for clicks.
    	BoardButton boardbutton= new BoardButton(getActivity(),boardint);

    	RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		Params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Params.setMargins(0, 0, 0, 0);

		boardbutton.setLayoutParams(Params);
		boardbutton.setId(R.id.button_board);
		boardbutton.setPadding(0, 0, 0, 0);
		boardbutton.setOnClickListener(headerlistener);
		layout.addView(boardbutton);
		
		// setboard is called only for a nonzero board; a zero board stays as an invisible
		// placeholder.
		if (boardint!=0) {
			boardbutton.setboard(boardint);
			boardbutton.setVisibility(View.VISIBLE);
		}
		else
			boardbutton.setVisibility(View.INVISIBLE);

        //tricks
        String contracttricks = sq_helper.get_setting("contract_tricks");
    	// An empty contract_tricks becomes -1, which hides the trick labels and the made button
    	// further down.
    	int trickint;
    	if (contracttricks.equals("")) {
    		trickint= -1;
    	} 
    	else  trickint= Integer.parseInt(contracttricks);
    	
    	Button madebutton = (Button)getActivity().findViewById(R.id.made_button);

    	TextView tricktext1 = (TextView)getActivity().findViewById(R.id.tabletext3);
    	TextView tricktext2 = (TextView)getActivity().findViewById(R.id.tabletext4);

    	int contractInt = Integer.parseInt(sq_helper.get_setting("contract_level"));
    	
    	int settings_bits = Integer.parseInt(sq_helper.get_setting("settings3"));
    	// The low two bits of settings3, written by the settings panel's trick radio buttons,
    	// choose how the result is shown.
    	int show_made_ot_undertricks = settings_bits & 0x03;

    	// Mode 0 shows the raw trick count and leaves the tabletext3 and tabletext4 texts as they
    	// were.
    	if (show_made_ot_undertricks == 0x00)
    		contracttricks = "" + trickint;

    	else if (show_made_ot_undertricks == 0x02) // made
    	{
    		// Adding 6 turns the level into tricks required. For example, level 3 needs 9, so 10
    		// tricks shows "4" (tricks minus six) and 7 tricks shows "-2".
    		contractInt = contractInt + 6;
    		if (trickint >= contractInt)
    			contracttricks = String.format("%d",trickint-6);
    		else
    			contracttricks = String.format("-%d", contractInt - trickint);		

    		tricktext1.setText(getActivity().getString(R.string.made2));
    		tricktext2.setText("");
    	}

    	else // overtricks or undertricks
    	{
    		// Modes 1 and 3 compare against the target. For example, level 4 needs 10, so 11
    		// tricks shows "+1", 10 shows "=" and 8 shows "-2".
    		contractInt = contractInt + 6;
    		if (trickint > contractInt)
    			contracttricks = String.format("+%d",trickint - contractInt);
    		else if (trickint == contractInt)
    			contracttricks = String.format("=");
    		else
    			contracttricks = String.format("-%d",contractInt - trickint);	

    		tricktext1.setText("");
    		tricktext2.setText("");
    	}

  
    	Spannable tricks_styled = new SpannableString(contracttricks);
    	
        // With no result recorded, the text built above is never shown; hiding the made button
        // also hides any lead placed there by replaceTrickswLead.
        if (trickint == -1)
        {
        	tricktext1.setVisibility(View.INVISIBLE);
        	tricktext2.setVisibility(View.INVISIBLE);
        	madebutton.setVisibility(View.INVISIBLE);
        	
        }
        else
        {
      
        	tricktext1.setVisibility(View.VISIBLE);
        	tricktext2.setVisibility(View.VISIBLE);

            tricks_styled.setSpan(new RelativeSizeSpan(scalefactor), 0, tricks_styled.length(),
    				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
        	madebutton.setVisibility(View.VISIBLE);
        	madebutton.setText(tricks_styled);
        }
        

	}

	/**
	 * Shows the opening lead on the made button in place of the trick result and blanks both trick
	 * labels; the next UpdateFragment call restores the result. It uses scalefactor, so
	 * onCreateView must have run first.
	 */
	public void replaceTrickswLead() {

		Sqlhelper sq_helper = Sqlhelper.getInstance(getActivity());

		TextView tricktext1 = (TextView)getActivity().findViewById(R.id.tabletext3);
    	TextView tricktext2 = (TextView)getActivity().findViewById(R.id.tabletext4);
    	
		tricktext1.setText("");
		tricktext2.setText("");

		Button madebutton = (Button)getActivity().findViewById(R.id.made_button);

		Spanned LeadString;
		
        String suit_styled = sq_helper.get_setting("contract_lead_suit");
        String value_styled = sq_helper.get_setting("contract_lead_value");


        // When neither a lead suit nor a lead value is stored, a single dash is shown.
        if (suit_styled.equals("") && value_styled.equals(""))
        {
        	LeadString = new SpannableString("-");
        }
        else
        {
        	// Suit and value are each scaled to 70% of the header scale and then joined, suit
        	// first.
        	Spannable tmp_suit = new SpannableString(suit_styled);
        	Spannable tmp_value = new SpannableString(value_styled);
        	tmp_suit.setSpan(new RelativeSizeSpan(scalefactor*0.7f), 0, tmp_suit.length(),
        			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	tmp_value.setSpan(new RelativeSizeSpan(scalefactor*0.7f), 0, tmp_value.length(),
        			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 
        	// The four suit symbols get fixed colours, not the preference colours from
        	// onCreateView; any other suit text stays uncoloured.
        	if (suit_styled.equals("\u2663"))
        	{
        		tmp_suit.setSpan(new ForegroundColorSpan(0xff14b332), 0, tmp_suit.length(),
        				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	else if (suit_styled.equals("\u2666"))
        	{
        		tmp_suit.setSpan(new ForegroundColorSpan(0xffffb032), 0, tmp_suit.length(),
        				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	else if (suit_styled.equals("\u2665"))
        	{
        		tmp_suit.setSpan(new ForegroundColorSpan(0xffff0000), 0, tmp_suit.length(),
        				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	else if (suit_styled.equals("\u2660"))
        	{
        		tmp_suit.setSpan(new ForegroundColorSpan(0xff0000ff), 0, tmp_suit.length(),
        				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	LeadString = (Spanned) TextUtils.concat(tmp_suit,tmp_value);
        }
        
        // The button is made visible even if UpdateFragment hid it for a missing result.
        madebutton.setVisibility(View.VISIBLE);
        madebutton.setText(LeadString);
	}

	/**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
		/**
		 * Called with the clicked view for clicks on every header button except help.
		 */
		public void onFragmentInteraction(View view);
		/**
		 * Called with the raw event for each touch on the help button.
		 */
		public void onFragmentInteraction(View v, MotionEvent event);
    }

}

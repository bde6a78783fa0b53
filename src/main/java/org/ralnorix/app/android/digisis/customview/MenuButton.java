/*
 * Builds a clickable, full-width menu row with a 48-pixel icon followed by a bold label, coloured
 * from two base colours and two font colours. Both public constructors fill the colour, icon and
 * text fields before calling initButton, which must come last because initLayout, getImageView and
 * loadTextView all read those fields. When pressed, the background turns secondaryColor and the
 * icon cell and label take secondaryFontColor.
 */
package org.ralnorix.app.android.digisis.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralnorix.app.android.digisis.model.SystemSubmenu;

public class MenuButton extends LinearLayout{
	private MenuButton(Context context) {
		super(context);
		this.context=context;
	}
	Object primaryColor,secondaryColor;
	Context context;
	Object icon;
	Object text;
	Object primaryFontColor;
	Object secondaryFontColor;
	Drawable imageNormal;
	
	private TextView tv;
	
	public MenuButton(Context context, Object icon, Object text,
                      Object primaryColor, Object secondaryColor,
                      Object primaryFontColor, Object secondaryFontColor) {
        super(context);
        this.context=context;
        this.secondaryColor=secondaryColor; 
        this.primaryColor=primaryColor; 
        // A missing font colour falls back to the opposite base colour so the text contrasts with
        // the background: with primary blue, secondary white and both font colours null, the label
        // is white at rest and blue when pressed.
        this.primaryFontColor=primaryFontColor==null?secondaryColor: primaryFontColor; 
        this.secondaryFontColor=secondaryFontColor==null?primaryColor: secondaryFontColor;
        this.icon=icon; 
        this.text=text;
        initButton();
    }

	public MenuButton(Context context, SystemSubmenu menu) {
        super(context);
        this.context=context;
        this.primaryColor= menu.getPrimaryColor();
        this.secondaryColor=menu.getSecondaryColor(); 
        this.primaryFontColor= menu.getPrimaryFrontColor()==null?secondaryColor:menu.getPrimaryFrontColor(); 
        this.secondaryFontColor= menu.getSecondaryFrontColor()==null?primaryColor:menu.getSecondaryFrontColor();
        this.icon=menu.getMenuIcon(); 
        this.text= menu.getSubMenuName();
        initButton();
    }
	
	private void initLayout(){
		tv=new TextView(context);
		
		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(getRgb(secondaryColor));
		pressedDrawable.setCornerRadius(8);
		
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(getRgb(primaryColor));
		gradientDrawable.setCornerRadius(8);

		// A StateListDrawable uses the first state set that matches, so the pressed entry must
		// come before the enabled one or the pressed colour would never show.
		final StateListDrawable states = new StateListDrawable();
	    states.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
	    states.addState(new int[] { android.R.attr.state_enabled}, gradientDrawable);
		this.setClickable(true);
	    this.setBackgroundDrawable(states);
	    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    // Margins, padding and the corner radius above are raw pixels, not density-scaled.
	    params.setMargins(3,6,3,6);
	    this.setLayoutParams(params);
	    this.setPadding(15, 15, 15, 15);
	    this.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	private void initButton(){
		initLayout();
		this.addView(getImageView());
		this.addView(loadTextView());
	}
	
	/**
	 * Integers pass through as packed colours. A String of seven or more characters is read as
	 * "#RRGGBB": the first character is skipped and the next three hex pairs give red, green and
	 * blue, e.g. "#1E90FF" gives 30, 144, 255. Later characters are ignored and non-hex digits
	 * throw NumberFormatException. Anything else, including null, yields white.
	 */
	private int getRgb(Object color){
		if(color instanceof Integer)
			return (Integer) color;
		if(color instanceof String && ((String)color).length()>=7){
			int red = Integer.valueOf(((String)color).substring(1, 3),16);
			int green = Integer.valueOf(((String)color).substring(3, 5),16);
			int blue = Integer.valueOf(((String)color).substring(5, 7),16);
			return Color.rgb(red, green, blue);
		}
		return Color.rgb(255, 255, 255);
	}
	
	/**
	 * A TextView serves as a 48x48 pixel holder whose background shows the icon at rest and a
	 * rounded secondaryFontColor block when pressed. An Integer icon is a drawable resource id and
	 * a String is Base64-encoded image bytes.
	 */
	private TextView getImageView(){
		LinearLayout.LayoutParams param = new LayoutParams(48,48);
		TextView iv = new TextView(context);
		iv.setLayoutParams(param);
		if(icon instanceof Integer)
			imageNormal=context.getResources().getDrawable((Integer)icon);
		else if(icon instanceof Drawable)
			imageNormal=(Drawable)icon;
		else if(icon instanceof String){
			byte[] decodedByte = Base64.decode((String)icon, Base64.DEFAULT);
			imageNormal=new BitmapDrawable(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));
	   }
		
		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(getRgb(secondaryFontColor));
		pressedDrawable.setCornerRadius(8);

		final StateListDrawable states = new StateListDrawable();
	    states.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
	    states.addState(new int[] { android.R.attr.state_enabled}, imageNormal);
	    
	    iv.setBackgroundDrawable( states);
		
		return iv;
	}
	private TextView loadTextView(){
		tv = new TextView(context);
		LinearLayout.LayoutParams param = new LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f);
		tv.setLayoutParams(param);
		// Any non-String text is cast to Integer and read as a string resource id.
		if(text instanceof String)
			tv.setText((String)text);
		else tv.setText((Integer)text);
		// These wrap-content params with a 20-pixel left margin replace the weighted ones set
		// above, so the label sits just after the icon rather than filling the row.
		LayoutParams params= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 0, 0);
		tv.setLayoutParams(params);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
	    // Rows are matched in order, so a selected, focused or pressed label takes
	    // secondaryFontColor, and an enabled label in none of those states takes primaryFontColor.
	    int[][] states = new int[][] {
	            new int[] { android.R.attr.state_selected},
	            new int[] { android.R.attr.state_focused},
	            new int[] { android.R.attr.state_pressed},  // pressed
	            new int[] { android.R.attr.state_enabled},
	    };

	    int[] colors = new int[] {
	    		getRgb(secondaryFontColor),
	    		getRgb(secondaryFontColor),
	    		getRgb(secondaryFontColor),
	    		getRgb(primaryFontColor)
	    };
	    ColorStateList colorStateList = new ColorStateList(states, colors);
	    tv.setTextColor(colorStateList);
		return tv;
	}
	public Drawable getImageNormal(){
		return this.imageNormal;
	}
	public TextView getTextView(){
		return this.tv;
	}
}

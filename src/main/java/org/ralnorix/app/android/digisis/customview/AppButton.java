/*
 * Builds a horizontal button row holding one image and one bold white label on a blue background
 * resource. Each constructor that takes an image and text stores them and calls initButton, which
 * runs initLayout and then adds the label and the image in an order set by isOnRight. After
 * initButton, the tv field points at the label it added, so setText and setTextColor change that
 * label.
 */
package org.ralnorix.app.android.digisis.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralnorix.app.android.digisis.R;

public class AppButton extends LinearLayout{
	Context context;
	int imageId;
	int buttonTextId;
	String imagePath;
	String buttonText;
	private TextView tv;
	
	public AppButton(Context context){
        super(context);
        this.context=context;
        initLayout();
    }
	
	public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AppButton);
        Drawable buttonImage = attributes.getDrawable(R.styleable.AppButton_appButtonImage);
        String buttonText = attributes.getString(R.styleable.AppButton_appButtonText);
        boolean isOnRight = attributes.getBoolean(R.styleable.AppButton_appButtonIsOnRight, false);
        // Returns the TypedArray to the shared pool, so every attribute must be read before this
        // line.
        attributes.recycle();
    }
	
	public AppButton(Context context, String imagePath, String buttonText, boolean isOnRight) {
        super(context);
        this.imagePath = imagePath;
        this.buttonText = buttonText;
        this.context=context;
        initButton(imagePath, buttonText, isOnRight);
    }
	
	public AppButton(Context context, int imageId, String buttonText, boolean isOnRight) {
        super(context);
        this.imageId = imageId;
        this.buttonText = buttonText;
        this.context=context;
        initButton(imageId, buttonText, isOnRight);
    }
	
	public AppButton(Context context, int imageId, int buttonTextId, boolean isOnRight) {
        super(context);
        this.imageId = imageId;
        this.buttonTextId = buttonTextId;
        this.context=context;
        initButton(imageId, buttonTextId, isOnRight);
    }
	
	private void initLayout(){
		tv=new TextView(context);
		this.setBackgroundResource(R.drawable.btn_bg_blue);
	    this.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * image may be an Integer resource id, a Drawable, or anything else taken as a String file
	 * path; text is an Integer string resource id or a String. With isOnRight true the label is
	 * added first, so the image sits to its right; with false the image comes first.
	 */
	private void initButton(Object image, Object text, boolean isOnRight){
		initLayout();
		if(isOnRight){
			if(text instanceof Integer)
				this.addView(getTextView((Integer)text));
			else
				this.addView(getTextView((String)text));
		}
		if(image instanceof Integer)
			this.addView(getImageView((Integer)image));
		else if(image instanceof Drawable)
			this.addView(getImageView((Drawable)image));
		else
			this.addView(getImageView((String)image));
		if(!isOnRight){
			if(text instanceof Integer)
				this.addView(getTextView((Integer)text));
			else
				this.addView(getTextView((String)text));
		}
	}
	
	/**
	 * Only Integer colour values are applied; any other type is ignored and the label keeps its
	 * colour.
	 */
	public void setTextColor(Object textColor){
		if(textColor instanceof Integer)
			tv.setTextColor((Integer)textColor);
	}
	
	/**
	 * An Integer is read as a string resource id; any other value is cast to String, so a
	 * non-String object throws ClassCastException.
	 */
	public void setText(Object text){
		if(text instanceof Integer)
			tv.setText((Integer)text);
		else
			tv.setText((String)text);
	}
	
	/**
	 * A String is treated as a file path and decoded with BitmapFactory.decodeFile, which yields
	 * null when the file cannot be decoded, leaving the view without an image. The view keeps its
	 * image's natural size.
	 */
	private ImageView getImageView(Object img){
		LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ImageView iv = new ImageView(context);
		if(img instanceof Drawable)
			iv.setImageDrawable((Drawable)img);
		else if(img instanceof Integer)
			iv.setImageResource((Integer)img);
		else if(img instanceof String){
			iv.setImageBitmap(BitmapFactory.decodeFile((String)img));
		}
		iv.setLayoutParams(param);
		return iv;
	}
	/**
	 * Replaces tv so later setText and setTextColor calls reach this label.
	 */
	private TextView getTextView(Object resId){
		tv = new TextView(context);
		// Zero width with weight 1 makes the label take all the width left over beside the image.
		LinearLayout.LayoutParams param = new LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f);
		tv.setLayoutParams(param);
		if(resId instanceof Integer)
			tv.setText((Integer)resId);
		else if(resId instanceof String){
			tv.setText((String)resId);
		}
		tv.setTextColor(Color.WHITE);
		tv.setTypeface(null, Typeface.BOLD);
		// The dimension resource is read in pixels, hence COMPLEX_UNIT_PX rather than sp.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_medium));
		return tv;
	}
}

/*
 * Models one push message read from an intent and carries it between Android components as a
 * Parcelable. getPush parses the JSON string in the "u" extra, requires a "push" object whose
 * "s2m" flag is true, and copies that object's fields into a new instance. The private Parcel
 * constructor and writeToParcel move the same sixteen fields through a Parcel in the same order,
 * and CREATOR depends on that match to rebuild the object. The getters and setters only read and
 * write the fields.
 */
package com.lanrelor.indigitall.modelo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IndigitallPush implements Parcelable{

	
	private static final String TAG = IndigitallPush.class.getName();
    private String icon;
    private String title;
    /**
     * Filled from the JSON key "message_id"; NormalNotification uses it as the notification id.
     */
    private int push_id;
    private String description;
    private String background;
    private String ringtone;
    /**
     * getPush stores 10 here when the JSON says 8 and carries a non-null "abrir" value.
     */
    private int type;
    private String uri;
    private String text;
    private String wallpaper;
    private String wallpaperThumb;
    private String button;
    /**
     * Set to -1 by getPush when the JSON value for this field or for categoryType is missing or
     * null.
     */
    private int buttonIcon;
    private int categoryType;
    private String url1;
    private String url2;

    public IndigitallPush(String icon, String title, int push_id, String description, String background, int type,
                          String uri, String ringtone, String wallpaper,
                          String wallpaperThumb, String text, String button, int buttonIcon, int categoryType,
                          String url1, String url2) {
        this.icon = icon;
        this.title = title;
        this.push_id = push_id;
        this.description = description;
        this.background = background;
        this.type = type;
        this.uri = uri;
        this.ringtone = ringtone;
        this.wallpaper = wallpaper;
        this.wallpaperThumb = wallpaperThumb;
        this.text = text;
        this.button = button;
        this.buttonIcon = buttonIcon;
        this.categoryType = categoryType;
        this.url1 = url1;
        this.url2 = url2;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public String getWallpaperThumb() {
        return wallpaperThumb;
    }

    public void setWallpaperThumb(String wallpaperThumb) {
        this.wallpaperThumb = wallpaperThumb;
    }

    public String getIcon() {
		return icon;
	}


	public void setIcon(String icon) {
		this.icon = icon;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public int getPush_id() {
		return push_id;
	}


	public void setPush_id(int push_id) {
		this.push_id = push_id;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getBackground() {
		return background;
	}


	public void setBackground(String background) {
		this.background = background;
	}



    public int getType() {
        return type;
    }
    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public int getButtonIcon() {
        return buttonIcon;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public void setButtonIcon(int buttonIcon) {
        this.buttonIcon = buttonIcon;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or moving
     * a field on one side only would shift every later read, for example reading an int where a
     * string was written.
     */
    private IndigitallPush(Parcel in){
		icon = in.readString();
		title = in.readString();
		push_id =in.readInt();
		description = in.readString();
		background = in.readString();
		type = in.readInt();
        uri = in.readString();
        ringtone = in.readString();
        wallpaper = in.readString();
        wallpaperThumb = in.readString();
        text = in.readString();
        button = in.readString();
        buttonIcon = in.readInt();
        categoryType = in.readInt();
        url1 = in.readString();
        url2 = in.readString();
	}


	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeInt(push_id);
        dest.writeString(description);
        dest.writeString(background);
        dest.writeInt(type);
        dest.writeString(uri);
        dest.writeString(ringtone);
        dest.writeString(wallpaper);
        dest.writeString(wallpaperThumb);
        dest.writeString(text);
        dest.writeString(button);
        dest.writeInt(buttonIcon);
        dest.writeInt(categoryType);
        dest.writeString(url1);
        dest.writeString(url2);


    }
	
	
	/**
	 * Android looks up this public static field by the name CREATOR when unparcelling, so renaming
	 * it breaks rebuilding the object from a Parcel.
	 */
	public static final Parcelable.Creator<IndigitallPush> CREATOR
    = new Parcelable.Creator<IndigitallPush>() {
        public IndigitallPush createFromParcel(Parcel in) {
            return new IndigitallPush(in);
        }
    
        public IndigitallPush[] newArray(int size) {
            return new IndigitallPush[size];
        }
	};
    /**
     * Builds a push from the JSON in the "u" extra of the intent.
     * Returns null when there is no such extra, it is not an s2m push or its data is invalid.
     */
	public static IndigitallPush getPush(Intent in) {
        Bundle extras = in.getExtras();
        IndigitallPush push = null;

        // getExtras returns null for an intent without extras; that case, like a missing "u"
        // string, skips parsing and returns null.
        String s2m_push = extras == null ? null : extras.getString("u");

        if (s2m_push != null){
            try {
                JSONObject jsPush = new JSONObject(s2m_push);
                // Only a missing "push" object is logged; a push whose "s2m" is false or absent
                // falls through and returns null with no log.
                if(jsPush.has(PushConstants.PUSH)) {
                    JSONObject s2mPush = jsPush.getJSONObject(PushConstants.PUSH);
                    if(s2mPush.has(PushConstants.S2M) && s2mPush.getBoolean(PushConstants.S2M)) {
                        // getString and getInt throw JSONException when the key is absent, so
                        // every key read this way is required and any one missing sends control to
                        // the catch, returning null.
                        String icon = s2mPush.getString(PushConstants.ICON);
                        String title = s2mPush.getString(PushConstants.TITLE);
                        int pushId = s2mPush.getInt(PushConstants.PUSH_ID);
                        String description = s2mPush.getString(PushConstants.DESCRIPTION);
                        String background = s2mPush.getString(PushConstants.BACKGROUND);
                        String ringTone = s2mPush.getString(PushConstants.RINGTONE);
                        int type = s2mPush.getInt(PushConstants.TYPE);
                        String uri = s2mPush.getString(PushConstants.URI);
                        String wallpaper = s2mPush.getString(PushConstants.WALLPAPER);
                        String wallpaperThumb = s2mPush.getString(PushConstants.WALLPAPERTHUMB);
                        String text = s2mPush.getString(PushConstants.TEXT);
                        String button = s2mPush.getString(PushConstants.BUTTON);
                        int buttonIcon = -1;
                        int categoryType = -1;
                        // isNull is true both when the key is missing and when its value is JSON
                        // null, so either case keeps -1; a present value that is not a number
                        // throws and ends in the catch.
                        if (!s2mPush.isNull(PushConstants.BUTTONICON))
                            buttonIcon = s2mPush.getInt(PushConstants.BUTTONICON);
                        if (!s2mPush.isNull(PushConstants.CATEGORYTYPE))
                            categoryType = s2mPush.getInt(PushConstants.CATEGORYTYPE);
                        // Example: type 8 with "abrir":"x" becomes 10, type 8 without "abrir" or
                        // with it null stays 8, and every other type is left unchanged.
                        if ((type==8) && (!s2mPush.isNull(PushConstants.ABRIR)))
                            type = 10;

                        // Read with getString like the fields above, so url1 and url2 are required
                        // keys as well.
                        String url1 = s2mPush.getString(PushConstants.URL1);
                        String url2 = s2mPush.getString(PushConstants.URL2);

                        if(url1 ==null) url1 = "";
                        if(url2 ==null) url2 = "";

                        Log.d(TAG, "S2M PUSH CREATED");
                        push = new IndigitallPush(icon,title,pushId,description,background,type,uri,
                                ringTone,wallpaper,wallpaperThumb,text,
                                button,buttonIcon, categoryType,url1, url2);
                    }
                }
                else{
                    Log.e(TAG,"S2M PUSH TYPE NOT FINDER");
                }
            }
            catch(JSONException e) {
                // On any parse failure the stack trace and a log line are written and push stays
                // null.
                e.printStackTrace();
                Log.e(TAG,"No Smart2Me PushData");
            }

        }
        return push;
    }

    /**
     * JSON key names read by getPush, visible only inside this class.
     */
    private static class PushConstants {
        private static String PUSH          = "push";
        private static String ICON          = "icon";
        private static String TITLE         = "title";
        private static String PUSH_ID       = "message_id";
        private static String DESCRIPTION   = "description";
        private static String BACKGROUND    = "background";
        private static String WALLPAPER    = "wallpaper";
        private static String WALLPAPERTHUMB    = "wallpaperThumb";
        private static String S2M           ="s2m";
        private static String RINGTONE         = "ringtone";
        private static String TYPE            = "type";
        private static String URI             = "uri";
        private static String BUTTON             = "button";
        private static String BUTTONICON             = "buttonIcon";

        private static String TEXT             = "text";
        private static String ABRIR             = "abrir";
        private static String URL1             = "url1";

        private static String URL2             = "url2";
        private static String CATEGORYTYPE = "categoryType";
    }
	
}

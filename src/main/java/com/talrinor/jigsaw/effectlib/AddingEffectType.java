/*
 * Defines a fixed set of effect categories as shared instances, each holding a short path string,
 * and lets them travel in a Parcel. Writing stores only the path, and reading maps it back through
 * fromPath to the matching constant, so identity checks such as isFrame still hold after
 * unparcelling. getTitleName turns some categories into a localized title from the app's string
 * resources.
 */
package com.talrinor.jigsaw.effectlib;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbero.superpower.R;

/**
 * The private constructor makes the constants below the only instances, so == and the inherited
 * equals compare the same way.
 */
public class AddingEffectType implements Parcelable {

	public static final AddingEffectType FRAME       = new AddingEffectType("frame");
	public static final AddingEffectType FRAME_LAND       = new AddingEffectType("frame_land");
	public static final AddingEffectType DYNAMIC_FRAME = new AddingEffectType("dynamic_frame");
	public static final AddingEffectType BUBBLE      = new AddingEffectType("bubble");
	public static final AddingEffectType BLUSH       = new AddingEffectType("blush");
	public static final AddingEffectType ACCE        = new AddingEffectType("acce");
	public static final AddingEffectType CUSTOM      = new AddingEffectType("custom");
    public static final AddingEffectType JOKE      = new AddingEffectType("joke");
    public static final AddingEffectType WORD      = new AddingEffectType("word");
	public static final AddingEffectType COLLAGE_FREE_BG = new AddingEffectType("collagefreebg");
	public static final AddingEffectType COLLAGE_TEMPLATE_BG = new AddingEffectType("collagetemplatebg");
	public static final AddingEffectType EYELINE	= new AddingEffectType("eyeline");
	public static final AddingEffectType THEME	= new AddingEffectType("theme");
	public static final AddingEffectType CLEAVAGE	= new AddingEffectType("cleavage");
	public static final AddingEffectType COLLAGE_POSTER_COVER = new AddingEffectType("collagepostercover");
	public static final AddingEffectType KOREA_STK	= new AddingEffectType("korea_stk");
	public static final AddingEffectType KOREA_BG	= new AddingEffectType("korea_bg");

	/**
	 * Key written to and read from the Parcel; every constant's path is distinct, which fromPath
	 * relies on to find one match.
	 */
	private String path;
	
	private AddingEffectType(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
	
	@Override
	public int describeContents() {
		// Zero because the parcel holds only a string and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(path);
	}

	/**
	 * Any path not listed returns null. A null path throws NullPointerException at the first
	 * equals call.
	 */
	private static AddingEffectType fromPath(String path) {
		// The chain has one branch per constant, so a constant added without a branch here would
		// unparcel as null.
		AddingEffectType effect = null;
		if (path.equals("frame")) {
			effect = FRAME;
		} else if (path.equals("frame_land")) {
			effect = FRAME_LAND;
		} else if (path.equals("dynamic_frame")) {
			effect = DYNAMIC_FRAME;
		} else if (path.equals("bubble")) {
			effect = BUBBLE;
		} else if (path.equals("blush")) {
			effect = BLUSH;
		} else if (path.equals("acce")) {
			effect = ACCE;
		} else if (path.equals("custom")) {
			effect = CUSTOM;
        } else if (path.equals("joke")) {
            effect = JOKE;
        } else if (path.equals("word")) {
            effect = WORD;
		} else if (path.equals("collagefreebg")) {
			effect = COLLAGE_FREE_BG;
		} else if (path.equals("collagetemplatebg")) {
			effect = COLLAGE_TEMPLATE_BG;
		} else if (path.equals("eyeline")) {
			effect = EYELINE;
		} else if (path.equals("theme")) {
			effect = THEME;
		} else if (path.equals("cleavage")) {
			effect = CLEAVAGE;
		} else if (path.equals("collagepostercover")) {
			effect = COLLAGE_POSTER_COVER;
		} else if (path.equals("korea_stk")) {
			effect = KOREA_STK;
		} else if (path.equals("korea_bg")) {
			effect = KOREA_BG;
		}
		return effect;
	}
	
	public boolean isFrame() {
		// Groups the three frame constants for callers that treat them alike.
		return this == FRAME || this == FRAME_LAND || this == DYNAMIC_FRAME;
	}
	
	public String getTitleName( Context ctx) {
		// BUBBLE, BLUSH, CUSTOM, THEME, CLEAVAGE and COLLAGE_POSTER_COVER have no branch below and
		// get this empty title.
		String title = "";
		if ( equals(FRAME)) {
			title = ctx.getResources().getString(R.string.material_frame_v);
		} else if ( equals(FRAME_LAND)) {
			title = ctx.getResources().getString(R.string.material_frame_h);
		} else if ( equals(DYNAMIC_FRAME)) {
			title = ctx.getResources().getString(R.string.dynamic_frame);
		} else if ( equals(ACCE)) {
			title = ctx.getResources().getString(R.string.accessories);
		} else if(equals(JOKE)) {
            title = ctx.getResources().getString(R.string.joke);
        } else if(equals(WORD)) {
            title = ctx.getResources().getString(R.string.word);
        } else if (equals(COLLAGE_FREE_BG)) {
			title = ctx.getResources().getString(R.string.material_collage_free_bg);
		} else if ( equals(COLLAGE_TEMPLATE_BG)) {
			title = ctx.getResources().getString(R.string.material_collage_frame);
		} else if (equals(EYELINE)) {
			title = ctx.getResources().getString(R.string.eyeline);
		} else if (equals(KOREA_STK)) {
			// KOREA_STK and KOREA_BG share the same title string.
			title = ctx.getResources().getString(R.string.korea_add);
		} else if (equals(KOREA_BG)) {
			title = ctx.getResources().getString(R.string.korea_add);
		}
		return title;
	}
	
	/**
	 * Android looks up this static CREATOR field by name to rebuild the object when reading a
	 * Parcel.
	 */
	public static final Parcelable.Creator<AddingEffectType> CREATOR = new Parcelable.Creator<AddingEffectType>() {

		@Override
		public AddingEffectType[] newArray(int size) {
			return new AddingEffectType[size];
		}

		@Override
		public AddingEffectType createFromParcel(Parcel in) {
			String path = in.readString();
			// Returns the shared constant rather than a new object, so unparcelling never creates
			// a second instance of a category.
			return AddingEffectType.fromPath(path);
		}
	};

}

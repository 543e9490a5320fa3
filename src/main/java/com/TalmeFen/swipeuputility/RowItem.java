/*
 * Holds one list row: an icon bitmap, a title, tag1 (the value the row stands for, such as an
 * intent URI), an optional summary, an enabled flag, and the user sort position and database row
 * id. Drawable constructors convert the icon to a bitmap first, and Bitmap constructors store it
 * as given. As a Parcelable, it can travel in intent extras, as MainActivity's "item" extra does.
 * writeToParcel and the Parcel constructor must write and read the fields in the same order.
 */
package com.TalmeFen.swipeuputility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.TalmeFen.swipeuputility.LaunchBox.DbBitmapUtility;

public class RowItem implements Parcelable {
    private Bitmap image;
    private String title;
    private String tag1;
    private String summary; 
    /**
     * A Boolean, so it can be null as well as true or false. The parcel code keeps all three
     * states.
     */
    private Boolean enabled = true;
    /**
     * -1 marks that no sort position or database row id has been assigned. Both are written to and
     * read from parcels as plain ints.
     */
    private Integer usersort = -1;
    private Integer dbRowID = -1;

    public RowItem(Bitmap image, String title, String tag1) {
        this.image = image;
        this.title = title;
        this.tag1 = tag1;
    }

    public RowItem(Bitmap image, String title, String tag1, String summary) {
        this.image = image;
        this.title = title;
        this.tag1 = tag1;
        this.summary = summary;
    }

	public RowItem(Bitmap image, String title, String tag1, String summary, Boolean enabled) {
        this.image = image;
        this.title = title;
        this.tag1 = tag1;
        this.summary = summary;
        this.enabled = enabled;
    }

    public RowItem(String tag1) {
        this.tag1 = tag1;
    }

	public int getDbRowID() {
		return dbRowID;
	}

	public Bitmap getImageBitmap() {
        return image;
    }

    public String getSummary() {
        return summary;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTitle() {
        return title;
    }

	public int getUsersort() {
		return usersort;
	}

    public void setDbRowID(int value) {
        dbRowID = value;
    }

	public void setImageBitmap(Bitmap image) {
        this.image = image;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

	public void setUserSort(int value) {
		this.usersort = value;
	}

	public Boolean shouldBeEnabled() {
		return enabled;
    }

    @Override
    public String toString() {
		// Example: title "Mail", summary null and tag1 "x" give "Mail\nnull\nx", since string
		// concatenation prints null as the text "null".
		return title + "\n" + summary + "\n" + tag1;
    }

    public RowItem(Drawable image, String title, String tag1) {
		this.image = DbBitmapUtility.drawableToBitmap(image);
        this.title = title;
        this.tag1 = tag1;
    }

	public RowItem(Drawable image, String title, String tag1, String summary) {
		this.image = DbBitmapUtility.drawableToBitmap(image);
        this.title = title;
        this.tag1 = tag1;
        this.summary = summary;
    }

	public RowItem(Drawable image, String title, String tag1, String summary, Boolean enabled) {
		this.image = DbBitmapUtility.drawableToBitmap(image);
        this.title = title;
        this.tag1 = tag1;
        this.summary = summary;
        this.enabled = enabled;
    }

	public RowItem(Bitmap image, String title, String tag1, int usersort) {
		this.image = image;
		this.title = title;
		this.tag1 = tag1;
		this.usersort = usersort;
	}

	public RowItem(Bitmap image, String title, String tag1, int usersort, int dbRowID) {
		this.image = image;
		this.title = title;
		this.tag1 = tag1;
		this.usersort = usersort;
		this.dbRowID = dbRowID;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild items from a parcel, through the Parcel constructor.
     */
    public static final Parcelable.Creator<RowItem> CREATOR = new Parcelable.Creator<RowItem>() {
        @Override
        public RowItem createFromParcel(Parcel in) {
            return new RowItem(in);
        }

        @Override
        public RowItem[] newArray(int size) {
            return new RowItem[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: image, title, tag1, summary, enabled byte,
     * usersort, dbRowID. Changing either side alone shifts every later field.
     */
    protected RowItem(Parcel in) {
        image = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        title = in.readString();
        tag1 = in.readString();
        summary = in.readString();
        // 2 marks a null enabled value
        byte enabledVal = in.readByte();
        // 2 becomes null, 0 becomes false, and any other byte becomes true.
        enabled = enabledVal == 2 ? null : enabledVal != 0;
		usersort = in.readInt();
		dbRowID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the value's type along with it, which lets a null image survive the
        // round trip, as readValue restores it as null.
        dest.writeValue(image);
        dest.writeString(title);
        dest.writeString(tag1);
        dest.writeString(summary);
        if (enabled == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (enabled ? 1 : 0));
        }
		// Both Integer fields are unboxed to int here.
		dest.writeInt(usersort);
		dest.writeInt(dbRowID);
    }
}

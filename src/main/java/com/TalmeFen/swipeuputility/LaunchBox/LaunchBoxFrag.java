package com.TalmeFen.swipeuputility.LaunchBox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalmeFen.swipeuputility.DataUpgrader;
import com.TalmeFen.swipeuputility.MainActivity;
import com.TalmeFen.swipeuputility.R;
import com.TalmeFen.swipeuputility.RowItem;

import java.util.ArrayList;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Shows the launch box items in a draggable grid, stored through BoxDBAdapter. Dropping an item on
 * the trash can removes it, and every drop rewrites the whole table in grid order.
 */
public class LaunchBoxFrag extends Fragment {

    DynamicGridView gridView;
    FragmentActivity mActivityContext;
    SharedPreferences sp;
    Cursor cursor;
    BoxDBAdapter BoxDB;
    Bundle extras;
    boolean itemOverTrash = false;
    Boolean launchedfromCAA = false;
    RelativeLayout frag_layout;
    RowItem draggedItem;
    TextView noItemsText;
    LinearLayout launchboxtrashcan;
    ImageView launchboxtrashcan_iv;

    // Counts the background threads that still write to the database, so onDestroy leaves closing
    // it to the last of them. Read and changed only while holding BoxDB's lock.
    int dbWritersRunning = 0;
    /**
     * Set by onDestroy while writer threads run. The last of them then closes the database itself
     * once it has written.
     */
    boolean shouldCloseDBAfterWriting = false;
    TextView launchboxtrashcan_tv;
    SwipeRefreshLayout swipeLayout;

    private void savePrefs(String key, Boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    final String TAG = "Swipeup Dialog";
    public static final String ARG_EXPANDCARD = "expandcard";
    LaunchableDynamicAdapter launchableDynamicAdapter;
    ArrayList launchableArrayList;
    boolean expandCard = false;


    public void addLaunchBoxItem(final RowItem rowItem) {
        // set its sort to the end
        // this function is to be called by Mainactivity and other things that don't want to worry about writing to the database.
        try {
            // With 3 items this sets sort 4, and the thread below stores size() after the add,
            // also 4, as long as the list has not changed in between.
            rowItem.setUserSort(launchableArrayList.size() + 1);
            launchableArrayList.add(rowItem);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        synchronized (BoxDB) {
            dbWritersRunning++;
        }
        new Thread() {
            @Override
            public void run() {
                synchronized (BoxDB) {
                    BoxDB.insertRow(rowItem.getTag1(), rowItem.getImageBitmap(), rowItem.getTitle(), launchableArrayList.size());
                    Cursor lastRows = BoxDB.getAllRows();
                    // The last row from getAllRows is taken as the one just inserted. A refused
                    // insert (no icon) into an empty table leaves no row.
                    if (lastRows.moveToLast()) {
                        rowItem.setDbRowID(lastRows.getInt(BoxDBAdapter.COL_ROWID));
                    }
                    lastRows.close();
                    dbWriterDone();
                }
            }
        }.start();
        savePrefs("launchapp", true);
        launchableDynamicAdapter.add(rowItem);
        // New items are appended, so the grid scrolls to the end to show them.
        gridView.smoothScrollToPosition(gridView.getCount());
        // Any value other than 0 hides the "no items" text.
        updateGridViewItemCount(1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mActivityContext.getMenuInflater().inflate(R.menu.dialog_choose_launch, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        frag_layout = (RelativeLayout) inflater.inflate(R.layout.fragment_launchbox, container, false);

        mActivityContext = super.getActivity();

        sp = PreferenceManager.getDefaultSharedPreferences(mActivityContext.getApplicationContext());

        extras = mActivityContext.getIntent().getExtras();
        if (extras != null) {
            // When this extra is true, the "itemtodrop" parcel is added below as a new item.
            launchedfromCAA = extras.getBoolean("launchedfromCAA");

            if (launchedfromCAA) {
                // do nothing. We pull the GUI elements we need below.
            }
        }
        // Get arguments from fragment, if they're there.
        if (getArguments() != null) {
            expandCard = getArguments().getBoolean(ARG_EXPANDCARD, false);
        }

        //Populate our variables
        launchboxtrashcan = (LinearLayout) frag_layout.findViewById(R.id.launchbox_delete);
        launchboxtrashcan_iv = (ImageView) frag_layout.findViewById(R.id.launchbox_delete_iv);
        launchboxtrashcan_tv = (TextView) frag_layout.findViewById(R.id.launchbox_delete_tv);


        BoxDB = new BoxDBAdapter(mActivityContext);
        BoxDB.open();

        // Give the Card a background color of the color picker
        CardView mcardview = (CardView) frag_layout.findViewById(R.id.dialog_card);
        int mycolor = sp.getInt("cadappearance_maincolor", getResources().getColor(R.color.cad_defaultbgcolor));

        mcardview.setCardBackgroundColor(mycolor);

        // Make the card take up the whole card if specified.
        if (expandCard) {
            mcardview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        launchableArrayList = new ArrayList<RowItem>();


        // Get the previous launch items from the database.
        cursor = BoxDB.getAllRows();
        // The activity manages this cursor's lifecycle.
        mActivityContext.startManagingCursor(cursor);
        // This relies on getAllRows leaving the cursor on the first row. Items are loaded in row
        // order, not sorted by usersort. Because the drop handler reinserts rows in grid order,
        // that row order is the last saved grid order.
        for (int i = 0; i < cursor.getCount(); i++) {
            launchableArrayList.add(i, new RowItem(DbBitmapUtility.getImage(cursor.getBlob(BoxDBAdapter.COL_USERICON)), cursor.getString(BoxDBAdapter.COL_USERTITLE), cursor.getString(BoxDBAdapter.COL_URI), cursor.getInt(BoxDBAdapter.COL_USERSORT), cursor.getInt(BoxDBAdapter.COL_ROWID)));
            System.out.println(String.format("Loaded Item: %s @ %d, ID: %d", cursor.getString(BoxDBAdapter.COL_USERTITLE), cursor.getInt(BoxDBAdapter.COL_USERSORT), cursor.getInt(BoxDBAdapter.COL_ROWID)));
            cursor.moveToNext();
        }
        gridView = (DynamicGridView) frag_layout.findViewById(R.id.dialog_gridview);

        launchableDynamicAdapter = new LaunchableDynamicAdapter(mActivityContext, launchableArrayList, 0);
        gridView.setAdapter(launchableDynamicAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent launchintent = new Intent(mActivityContext.getApplicationContext(), MainActivity.class);
                launchintent.putExtra("LaunchThisSingle", true);
                launchintent.putExtra("item", (RowItem) parent.getAdapter().getItem(position));
                LaunchBoxFrag.this.startActivity(launchintent);
                mActivityContext.finish();

            }
        });
        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Actions to do after the drop item layout has been done. Like actually removing the item from gridview, and saving the data.

                gridView.stopEditMode();
                launchboxtrashcan.setVisibility(View.GONE);
                // Either the touch listener's flag or the final bounds can mark a delete.
                // viewsIntersect shrinks the rect it is given.
                if (itemOverTrash || viewsIntersect(launchboxtrashcan, gridView.getMobileViewBounds())) {
                    launchableDynamicAdapter.remove(draggedItem);
                    gridView.notifyDeletedMobileView();
                    updateGridViewItemCount(launchableDynamicAdapter.getCount());
                }

                // Rewrite the whole database in the current grid order, read here on the UI thread
                // that changes the grid. One writer at a time holds BoxDB's lock.
                final Object[] gridOrder = new Object[launchableDynamicAdapter.getCount()];
                for (int i = 0; i < gridOrder.length; i++) {
                    gridOrder[i] = launchableDynamicAdapter.getItem(i);
                }
                synchronized (BoxDB) {
                    dbWritersRunning++;
                }
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (BoxDB) {
                            BoxDB.deleteAll();

                            for (int i = 0; i < gridOrder.length; i++) {
                                RowItem tmpitem = (RowItem) gridOrder[i];
                                // Sort values written here start at 0, the item's grid position.
                                BoxDB.insertRow(tmpitem.getTag1(), tmpitem.getImageBitmap(), tmpitem.getTitle(), i);
                            }
                            dbWriterDone();
                        }
                    }
                }.start();

            }
        });


        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                launchboxtrashcan.setVisibility(View.VISIBLE);
                // Kept so that onActionDrop knows which item to remove when the drop lands on the
                // trash can.
                draggedItem = (RowItem) launchableDynamicAdapter.getItem(position);

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter was built with 0 columns. It gets the grid's real column count
                // before edit mode starts.
                if (gridView.getNumColumns() != launchableDynamicAdapter.getColumnCount()) {
                    launchableDynamicAdapter.setColumnCount(gridView.getNumColumns());
                }

                gridView.startEditMode(position);
                return true;
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Highlight the trash can while the dragged item is over it.
                if (viewsIntersect(launchboxtrashcan, gridView.getMobileViewBounds())) {
                    itemOverTrash = true;
                    launchboxtrashcan_tv.setTextColor(getResources().getColor(R.color.trashcan_red));
                    launchboxtrashcan_iv.setColorFilter(getResources().getColor(R.color.trashcan_red));

                    // Scroll the GridView.  This needs to turn off when we drag over the trashcan
                    gridView.setCanScroll(false);

                } else {
                    itemOverTrash = false;
                    launchboxtrashcan_tv.setTextColor(getResources().getColor(R.color.trashcan_gray));
                    launchboxtrashcan_iv.setColorFilter(getResources().getColor(R.color.trashcan_gray));
                    gridView.setCanScroll(true);

                }

                // Returning false leaves the touch to the grid, so dragging and scrolling still
                // work.
                return false;
            }
        });

        noItemsText = (TextView) frag_layout.findViewById(R.id.text_noitems);
        updateGridViewItemCount(launchableDynamicAdapter.getCount());
        // Added once the adapter and the "no items" text exist, as addLaunchBoxItem needs both.
        if (extras != null) {
            launchedfromCAA = extras.getBoolean("launchedfromCAA");
            if (launchedfromCAA) {
                addLaunchBoxItem((RowItem) extras.getParcelable("itemtodrop"));
            }

        }

        ViewGroup.LayoutParams lp;
        lp = noItemsText.getLayoutParams();
        // The height follows the icon size percentage. For example, 150 gives 260 × 1.5 = 390 px,
        // and the default 100 gives 260 px.
        lp.height = (int) (260.0f * (sp.getInt("cadappearance_iconsize", 100) / 100.0f));
        noItemsText.setLayoutParams(lp);

        DataUpgrader dataUpgrader = new DataUpgrader(getActivity());
        if (dataUpgrader.checkIfUpgraded()) {
            dataUpgrader.upgradeToV31(this);
        }

        return frag_layout;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running writer thread still needs the database, so closing is handed to the last one.
        synchronized (BoxDB) {
            if (dbWritersRunning > 0) {
                shouldCloseDBAfterWriting = true;
            } else {
                BoxDB.close();
            }
        }

    }

    // Called by each writer thread, holding BoxDB's lock, once it has written.
    private void dbWriterDone() {
        // onDestroy ran during the writing, so the last writer closes the database here instead.
        if (--dbWritersRunning == 0 && shouldCloseDBAfterWriting) {
            BoxDB.close();
            shouldCloseDBAfterWriting = false;
        }
    }

    void updateGridViewItemCount(int itemcount) {
        if (itemcount == 0) {
            noItemsText.setVisibility(View.VISIBLE);
        } else {
            noItemsText.setVisibility(View.GONE);

        }


    }

    public boolean viewsIntersect(View v1, Rect v2){
        Rect v1b = new Rect();
        v1.getHitRect(v1b);

        // Each side moves in by a quarter, so a 200×100 rect becomes the central 100×50. Only the
        // middle of the dragged view counts, and the caller's rect is changed in place.
        v2.inset(v2.width()/4, v2.height()/4);

        return v1b.intersect(v2);
    }


}

/*
 * Shows GridDialog inside a Robolectric activity and checks the views it builds: column count,
 * title, cell text, taps reported by position, and the close button. The constructor (activity,
 * layout, title, items) is expected to give three columns for layout 0. The constructor (activity,
 * null, 0, items) is expected to give one column and a hidden title. The last test covers cells
 * that the adapter reuses.
 */
package app.ui.dialog.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.ui.dialog.grid.item.ItemData;
import com.fdsed.tizdzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridDialogTest {

    /**
     * Builds ItemData objects with only their text set.
     */
    private static List<ItemData> items(String... texts) {
        List<ItemData> items = new ArrayList<>();
        for (String text : texts) {
            ItemData item = new ItemData();
            item.setText(text);
            items.add(item);
        }
        return items;
    }

    /**
     * Records each reported position. It idles the main looper so work posted while the dialog
     * shows has run before the assertions.
     */
    private static GridDialog show(GridDialog dialog, List<Integer> clicks) {
        dialog.setOnItemClickListener(clicks::add);
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void showsTheItemsInAGridReportsATapAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        List<ItemData> items = items("Share", "Copy", "Report", "Delete");
        GridDialog dialog = show(new GridDialog(activity, 0, "More", items), clicks);

        GridView grid = dialog.findViewById(R.id.grid_dialog_grid);
        // Four items in three columns.
        assertEquals(3, grid.getNumColumns());
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("More", ((TextView) dialog.findViewById(R.id.tips_title)).getText().toString());
        // After showing, each item's getView is expected to be the TextView bound to it.
        assertEquals("Report", items.get(2).getView().getText().toString());

        // Tapping the third item's view reports position 2.
        items.get(2).getView().performClick();
        assertEquals(List.of(2), clicks);

        // The close button must dismiss the dialog.
        dialog.findViewById(R.id.grid_dialog_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsTheItemsInAListWithoutTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        GridDialog dialog = show(new GridDialog(activity, null, 0, items("Camera", "Album")), clicks);

        GridView grid = dialog.findViewById(R.id.grid_dialog_grid);
        assertTrue(dialog.isShowing());
        assertEquals(1, grid.getNumColumns());
        assertEquals(View.GONE, dialog.findViewById(R.id.tips_title).getVisibility());
        // Builds row 1 straight from the adapter. The row is a ViewGroup whose first child holds
        // the text.
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Album", ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString());
        row.performClick();
        assertEquals(List.of(1), clicks);
    }

    @Test
    public void aRecycledCellShowsAndReportsItsNewPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int layout : new int[]{0, 1}) {
            List<Integer> clicks = new ArrayList<>();
            List<ItemData> items = items("Share", "Copy");
            GridView grid = show(new GridDialog(activity, layout, "More", items), clicks).findViewById(R.id.grid_dialog_grid);
            // The cell built for position 0 is passed back as the convertView for position 1. It
            // must then show "Copy" and report 1, not its old 0.
            View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
            // For one layout the cell is the TextView itself, and for the other it is a group with
            // the TextView first.
            TextView text = cell instanceof TextView ? (TextView) cell : (TextView) ((android.view.ViewGroup) cell).getChildAt(0);
            assertEquals("Copy", text.getText().toString());
            cell.performClick();
            assertEquals(List.of(1), clicks);
        }
    }
}

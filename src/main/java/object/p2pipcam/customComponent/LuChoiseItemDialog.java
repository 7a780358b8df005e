/*
 * Builds a centered list dialog that cannot be cancelled by back press or outside touch; its rows
 * show caller-supplied strings and it reports the tapped row's index. In create(), the Builder
 * makes the dialog, its list view and a LuSettingAdapter, and registers itself as the adapter's
 * callback. setDataList then wraps each string in a LuSettingItem, and the Builder's createHolder
 * and updateHolder build and fill the rows. A row tap passes the dialog's tag and the row index to
 * the callback set with setInterface and then closes the dialog; the cancel text only closes it.
 * create() must run before setDataList, because only create() makes the adapter that setDataList
 * fills.
 */
package object.p2pipcam.customComponent;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.p2pclient.R;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.ListViewItems.LuCenterTextItemViewHolde;
import object.p2pipcam.adapter.LuSettingAdapter;
import object.p2pipcam.adapter.LuSettingItem;

public class LuChoiseItemDialog extends Dialog {
    public interface LuChoiseItemDialogCallback{
        public void didSelectItem(int tag, int index);
    }

    /**
     * Receives row selections; while it is null a row tap does nothing and the dialog stays open.
     */
    private LuChoiseItemDialogCallback mInterface = null;

    /**
     * Passed back unchanged with every selection so one callback can tell several dialogs apart;
     * it defaults to 0.
     */
    private int tag = 0;
    public LuChoiseItemDialog(Context context) {
        super(context);
        // create() later resets the window gravity to center, so this right alignment only lasts
        // for dialogs built without the Builder.
        getWindow().getAttributes().gravity = Gravity.RIGHT;//这里应该根据自己需求来设置位置
    }

    public LuChoiseItemDialog(Context context, int themeResId) {
        super(context, themeResId);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public void setInterface(LuChoiseItemDialogCallback cb){
        mInterface = cb;
    }

    public void setTag(int tag){
        this.tag = tag;
    }

    public static class Builder implements LuSettingAdapter.LuSettingAdapterCallback {

        private Context m_context;
        private ListView mListView = null;
        private LuSettingAdapter mListAdapter = null;
        private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
        private List<String> mTextList = new ArrayList<String>();
        /**
         * Starts as an empty string, so the title view stays visible; only a null title passed to
         * the two-argument constructor hides it.
         */
        private String mTitle = "";
        public Builder(Context context) {
            m_context = context;
        }
        public Builder(Context context, String title) {
            m_context = context;
            mTitle = title;
        }


        public LuChoiseItemDialog create() {

            final LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            //指定自定义样式
            final LuChoiseItemDialog dialog = new LuChoiseItemDialog(m_context, R.style.MyDialogStyle);

            View layout = inflater.inflate(R.layout.view_lu_choise_item_dialog_view, null);
            mListView = layout.findViewById(R.id.listview);
            mListAdapter = new LuSettingAdapter(m_context);
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);

            TextView title = layout.findViewById(R.id.title_textview);

            if(mTitle == null){
                title.setVisibility(View.GONE);
            }else{
                title.setText(mTitle);
            }

            TextView cancelTv = layout.findViewById(R.id.cancel_textview);
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            // With both cancel paths disabled, neither a back press nor an outside touch closes
            // the dialog; only the cancel text or a row tap with a callback set does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window win = dialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();

            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            win.setGravity(Gravity.CENTER);//这里设置居中
            win.setAttributes(lp);


            // The listener reads the dialog's callback and tag at tap time, so setInterface and
            // setTag may be called after create().
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    if(dialog.mInterface != null){
                        dialog.mInterface.didSelectItem(dialog.tag, index);
                        dialog.dismiss();
                    }
                }
            });

            return dialog;
        }

        public Builder setContentView(View v){

            return this;
        }


        /**
         * Keeps the caller's list for the row text and clears mDataList before refilling it, so
         * repeated calls replace the rows rather than append. It adds one item per string, passing
         * the position as text: three strings give items with "0", "1" and "2".
         */
        public void setDataList(List<String> dataList){
            mTextList = dataList;
            mDataList.clear();
            for(int i = 0; i < mTextList.size(); i++){
                LuSettingItem item = new LuSettingItem(5, Integer.valueOf(i).toString(), false);
                mDataList.add(item);
            }
            mListAdapter.setDataList(mDataList);
        }

        @Override
        public Object createHolder(int position, View convertView) {
            // Every item that setDataList makes has cell type 5, so each row gets a centered-text
            // holder; any other type yields null, which updateHolder skips.
            if(mDataList.get(position).celltype==5){
                return new LuCenterTextItemViewHolde(convertView);
            }

            return null;
        }

        @Override
        public void updateHolder(int position, Object holder) {
            if(holder == null){
                return;
            }

            LuSettingItem itemData = mDataList.get(position);
            if(itemData == null){
                return;
            }
            LuCenterTextItemViewHolde viewHolde = (LuCenterTextItemViewHolde)holder;
            // Row text is read from mTextList by position, so it must keep the same length and
            // order as mDataList.
            viewHolde.titleTextView.setText(mTextList.get(position));
            // The separator is never drawn under the last row: with three rows, position 2 fails
            // the size check even when the item's flag is set.
            viewHolde.showBottomLint(itemData.bHasBottomLine && position < mDataList.size() - 1);


        }
    }
}

/*
 * Lists VideoContentInfo entries in a RecyclerView inside a freshly shown AlertDialog, labelled
 * with first-level or second-level category names according to the type passed to the constructor.
 * Tapping the background dismisses the dialog. Tapping a row marks only that entry selected and
 * redraws the list. If a listener is set, it then reports the type with the chosen id and name and
 * dismisses; without a listener the dialog stays open showing the new selection. The adapter holds
 * the caller's list, so the selected flags remain on those objects after the dialog closes.
 */
package com.ralmeren.lawsearch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvefen.sdls.R;
import com.telvefen.sdls.fragment.businesstraining.VideoContentInfo;

import java.util.List;

public class SelectVideoTypeDialog extends AlertDialog {

    public static int VIDEOTYPE_1 = 0;

    public static int VIDEOTYPE_2 = 1;

    /**
     * 显示一级分类还是二级分类
     */
    int videoType = VIDEOTYPE_1;

    AlertDialog ad;
    Context context;


    LinearLayout bg_layout;
    RecyclerView recyclerView;

    public SelectVideoTypeDialog(Context context, List<VideoContentInfo> videoContentInfos, int type) {
        super(context);
        this.videoType = type;
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.law_selectvideo);

        bg_layout = window.findViewById(R.id.bg_layout);
        recyclerView = window.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter stores the list it is given rather than a copy of its own, so selection
        // changes made on click are written into the caller's entries.
        listAdapter = new ListAdapter(videoContentInfos);
        recyclerView.setAdapter(listAdapter);

        // bg_layout acts as the tap-outside area; touching it closes the dialog without notifying
        // the listener.
        bg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        listAdapter.notifyDataSetChanged();
    }

    ListAdapter listAdapter;

    public void showDialog() {

    }


    /**
     * Receives the constructor's type, then the id and name taken from the first-level fields for
     * VIDEOTYPE_1 or from the second-level fields for any other type.
     */
    public interface OnDialogItemClickeListener {
        void onclick(int videotype, String typeid, String typeName);
    }

    OnDialogItemClickeListener onDialogItemClickeListener;

    public void setOnDialogItemClickeListener(OnDialogItemClickeListener onDialogItemClickeListener) {
        this.onDialogItemClickeListener = onDialogItemClickeListener;
    }

    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        private List<VideoContentInfo> videoContentInfos;

        public ListAdapter(List<VideoContentInfo> data) {
            videoContentInfos = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_type_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final VideoContentInfo videoContentInfo = videoContentInfos.get(position);

            // The icon reflects the entry's own selected flag, so a row redrawn after a click
            // shows the current selection.
            if (videoContentInfo.selected) {
                holder.iv_select.setBackgroundResource(R.drawable.video_type_ic1);
            } else {
                holder.iv_select.setBackgroundResource(R.drawable.video_type_ic2);
            }


            // Any type other than VIDEOTYPE_1 falls to the else branch, so a type value of 5 also
            // shows second-level names.
            if (videoType == VIDEOTYPE_1) {
                holder.tv_content.setText(videoContentInfo.cFirstCategoryName);
            } else {
                holder.tv_content.setText(videoContentInfo.cSecondCategoryName);
            }

            holder.root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time instead of using the bind-time position,
                    // so the tap maps to the entry the row holds now.
                    int position = holder.getAdapterPosition();
                    VideoContentInfo videoContentInfoclick = videoContentInfos.get(position);
                    for (VideoContentInfo videoContentInfo : videoContentInfos) {
                        // Identity comparison selects only the tapped object, so two entries with
                        // equal field values are not both selected.
                        if (videoContentInfo == videoContentInfoclick) {
                            videoContentInfo.selected = true;
                        } else {
                            videoContentInfo.selected = false;
                        }
                    }

                    // Every row is redrawn so the previously selected row switches back to the
                    // unselected icon.
                    listAdapter.notifyDataSetChanged();

                    if (onDialogItemClickeListener != null) {
                        if (videoType == VIDEOTYPE_1) {
                            onDialogItemClickeListener.onclick(videoType, videoContentInfoclick.cFirstCategoryId, videoContentInfoclick.cFirstCategoryName);
                        } else {
                            onDialogItemClickeListener.onclick(videoType, videoContentInfoclick.cSecondCategoryId, videoContentInfoclick.cSecondCategoryName);
                        }
                        // Dismissal sits inside the listener check, so the dialog closes on a row
                        // tap only when someone is listening.
                        ad.dismiss();
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            return videoContentInfos.size();
        }

        /**
         * Caches the row's root, icon and text views from video_type_item so binding does not look
         * them up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout root_layout;
            ImageView iv_select;
            TextView tv_content;

            public ViewHolder(View view) {
                super(view);
                root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
                iv_select = (ImageView) view.findViewById(R.id.iv_select);
                tv_content = (TextView) view.findViewById(R.id.tv_content);
            }
        }
    }
}

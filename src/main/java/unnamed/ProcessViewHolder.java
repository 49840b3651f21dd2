/*
 * Holds the views of one process row and connects its click and long press to a
 * ProcessItemListener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaza.astrq.R;

class ProcessViewHolder extends RecyclerView.ViewHolder {

    final View mView;
    final ImageView mImageView;
    final TextView mNameTextView;
    final RelativeLayout itemLayout;
    final TextView detailsView;

    ProcessViewHolder(final View itemView) {
        super(itemView);
        this.mView = itemView;
        mNameTextView = (TextView) itemView.findViewById(R.id.tv_name);
        detailsView = (TextView) itemView.findViewById(R.id.tv_details);
        mImageView = (ImageView) itemView.findViewById(R.id.iv_icon);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
    }

    void setListener(final ProcessListAdapter.ProcessItemListener listener){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time and may be RecyclerView.NO_POSITION if the
                // holder is no longer bound.
                listener.onItemClick(itemView, getAdapterPosition());
            }
        };
        itemView.setOnClickListener(clickListener);

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The listener's return value decides whether the long press is consumed; false
                // lets the normal click handling go on.
                return listener.onItemLongClick(itemView, getAdapterPosition());
            }
        };
        itemView.setOnLongClickListener(longClickListener);
    }
}

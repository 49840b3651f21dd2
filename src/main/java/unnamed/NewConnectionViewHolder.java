/*
 * Holds the icon and name views of one new connection row and turns row clicks into
 * ItemClickListener calls.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astrq.R;

class NewConnectionViewHolder extends RecyclerView.ViewHolder {

    final ImageView iconView;
    final TextView nameView;

    NewConnectionViewHolder(final View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        iconView = ((ImageView) itemView.findViewById(R.id.iv_icon));
    }

    void setItemClickListener(final NewConnectionAdapter.ItemClickListener listener) {
        View.OnClickListener acceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, so moved rows report their current
                // place; a holder no longer bound reports RecyclerView.NO_POSITION.
                listener.onItemClick(itemView, getAdapterPosition());
            }
        };
        itemView.setOnClickListener(acceptListener);
    }
}

package app.billing.iab2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the billing list, kept in the row's tag.
 */
public class ItemViewHolder {
    public TextView title;
    public TextView description;
    public TextView price;
    public TextView itemType;
    public TextView purchaseState;
    public TextView link;
    public ImageView priceIcon;

    public ItemViewHolder(Object unused) {
    }
}

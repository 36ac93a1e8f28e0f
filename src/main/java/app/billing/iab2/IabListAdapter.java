/*
 * Renders each PurchaseEntry in the billing list as a row with title, description, type, price,
 * check icon, state label and link. Store product entries (SKU) take their texts from the
 * ProductPurchase and are highlighted when owned. License entries (MOAS) take fixed texts and show
 * the license source, a status message with a date or day count, and status colors. Rows are
 * recycled through an ItemViewHolder kept in the view tag. Because of that, each branch must set
 * every property it relies on, or a row keeps values from the item it showed before.
 */
package app.billing.iab2;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.LicenseState;
import app.billing.LicenseStatus;
import app.billing.ProductPurchase;
import app.billing.PurchaseEntry;
import app.license.validation.LicenseInfo;

import com.milerio.android.barcodekbd.demo.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Items are expected to be PurchaseEntry objects; getView casts them.
 */
public class IabListAdapter extends ArrayAdapter {

    public IabListAdapter(Context context) {
        super(context, R.layout.commons_activity_iab_list_item);
    }

    /**
     * Sets one color on the four main texts; the state label and link are colored separately by
     * the caller.
     */
    public final void applyTextColor(ItemViewHolder holder, int Color) {
        holder.title.setTextColor(Color);
        holder.description.setTextColor(Color);
        holder.itemType.setTextColor(Color);
        holder.price.setTextColor(Color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewHolder;
        ItemViewHolder holder;

        // A fresh row is inflated and its child views are looked up once; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            viewHolder = LayoutInflater.from(getContext()).inflate(R.layout.commons_activity_iab_list_item, parent, false);
            // Values are in pixels, not dp, so the visual padding shrinks on denser screens.
            viewHolder.setPadding(10, 10, 10, 10);
            holder = new ItemViewHolder(null);
            holder.title = (TextView) viewHolder.findViewById(R.id.commons_billing_iabitem_txtTitle);
            holder.description = (TextView) viewHolder.findViewById(R.id.commons_billing_iabitem_txtDescription);
            holder.price = (TextView) viewHolder.findViewById(R.id.commons_billing_iabitem_txtPrice);
            holder.priceIcon = (ImageView) viewHolder.findViewById(R.id.commons_billing_iabitem_iconPrice);
            holder.itemType = (TextView) viewHolder.findViewById(R.id.commons_billing_iabitem_txtItemType);
            holder.purchaseState = (TextView) viewHolder.findViewById(R.id.commons_billing_iabitem_tvPurchased);
            holder.link = (TextView) viewHolder.findViewById(R.id.commons_billing_iabitem_tvLinkMilerio);
            // Lets the HTML link in this text respond to taps.
            holder.link.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.setTag(holder);
        } else {
            viewHolder = convertView;
            holder = (ItemViewHolder) viewHolder.getTag();
        }

        // Either branch below updates every recycled child view it uses. A null item, or a type
        // other than SKU or MOAS, returns the view as it was last bound.
        PurchaseEntry item = (PurchaseEntry) getItem(position);
        if (item != null) {

            switch (item.type) {
                case SKU:
                    final ProductPurchase purchase = item.purchase;

                    // A title with '(' is cut before its first '(', so "Pro (Demo App)" shows "Pro
                    // " with the trailing space kept. A null title clears the text; a null
                    // purchase leaves the whole row as it was.
                    if (purchase != null) {
                        // Set and retrieve common visual controls.
                        holder.title.setText(
                                purchase.getTitle() == null ? null :
                                purchase.getTitle().indexOf('(') >= 0 ?
                                purchase.getTitle().substring(0, purchase.getTitle().indexOf('(')) : purchase.getTitle());
                        holder.description.setText(purchase.getDescription());
                        holder.price.setText(purchase.getPrice());

                        final Context context = getContext();
                        String iabTypeText = "";
                        String purchaseTypeText = "";
                        // Only INAPP and SUBSCRIPTION get labels; any other type leaves both the
                        // type text and the state text empty.
                        switch (purchase.type) {
                            case INAPP:
                                iabTypeText = context.getString(R.string.commons_billing_iab_purchase_type_inapp);
                                purchaseTypeText = context.getString(R.string.commons_billing_iab_purchase_type_inapp_purchased);
                                break;
                            case SUBSCRIPTION:
                                iabTypeText = context.getString(R.string.commons_billing_iab_purchase_type_subscription);
                                purchaseTypeText = context.getString(R.string.commons_billing_iab_purchase_type_subscription_subscribed);
                            default:
                                break;
                        }
                        holder.itemType.setText(iabTypeText);
                        // Upper-cased with the default locale.
                        holder.purchaseState.setText(purchaseTypeText.toUpperCase());
                        // The link only applies to license rows, so product rows hide it.
                        holder.link.setVisibility(View.GONE);

                        // Set specific visual controls.
                        final boolean purchased = purchase.owned;
                        // Owned products get the check icon, the primary background and text
                        // colors, and a visible state label. Unowned ones hide the icon and label
                        // and use the secondary colors.
                        if (purchased) {
                            holder.priceIcon.setVisibility(View.VISIBLE);
                            holder.priceIcon.setImageResource(R.drawable.btn_check_buttonless_on);
                            holder.priceIcon.setColorFilter(context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color));
                            viewHolder.setBackgroundResource(R.color.commons_inapp_billing_primary_textBackground_color);
                            holder.purchaseState.setVisibility(View.VISIBLE);
                            holder.purchaseState.setTextColor(context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color));
                            applyTextColor(holder, context.getResources().getColor(R.color.commons_inapp_billing_primary_text_color));
                        } else {
                            holder.priceIcon.setVisibility(View.GONE);
                            viewHolder.setBackgroundResource(R.color.commons_inapp_billing_secondary_textBackground_color);
                            applyTextColor(holder, context.getResources().getColor(R.color.commons_inapp_billing_secondary_text_color));
                            holder.purchaseState.setVisibility(View.GONE);
                        }

                        // Set on every bind because the view may be recycled from a row with the
                        // opposite state.
                        viewHolder.setEnabled(!purchased);
                    }
                    break;
                case MOAS:
                    final LicenseState licenseState = item.state;
                    if (null != licenseState) {
                        final Context context = getContext();
                        // Same holder object as above, since it is read from the same view's tag.
                        final ItemViewHolder holderMoas = (ItemViewHolder) viewHolder.getTag();

                        holderMoas.title.setText(context.getString(R.string.commons_billing_iab_moas_purchase_title));
                        holderMoas.description.setText(context.getString(R.string.commons_billing_iab_moas_purchase_description));
                        // License rows have no price, so any price left from a recycled product
                        // row is cleared.
                        holderMoas.price.setText("");
                        String iabMoasTypeText = "";
                        String purchaseMoasTypeText = "";
                        // Sources other than these three show "---".
                        switch (licenseState.source) {
                            case LicenseFile:
                                iabMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_type_licensefile);
                                break;
                            case ActivationFile:
                                iabMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_type_activationfile);
                                break;
                            case Manual:
                                iabMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_type_manual);
                                break;
                            default:
                                iabMoasTypeText = "---";
                        }
                        holderMoas.itemType.setText(iabMoasTypeText);

                        // shown date lies 15 days before the expiration
                        long expirationInDays = licenseState.expiration - (1000*60*60*24*15);
                        // The 15-day offset is computed in int arithmetic as 1,296,000,000 ms,
                        // which fits in an int. For example, an expiration of 1,300,000,000 ms
                        // becomes a shown moment of 4,000,000 ms.
                        Date expirationDate = new Date(expirationInDays);
                        // The date is formatted in the default locale and style, and only the
                        // Expired and Valid texts use it.
                        DateFormat df = DateFormat.getDateInstance();
                        String formattedDate = df.format( expirationDate );

                        switch (licenseState.status){
                            case CannotValidate:
                                purchaseMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_state_cannotbechecked);
                                break;
                            case Validating:
                                purchaseMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_state_validating);
                                break;
                            case Invalid:
                                purchaseMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_state_invalid);
                                break;
                            case NearlyExpired: {
                                // Remaining time rounded up to whole days. 1.5 days, 129,600,000
                                // ms, gives 1 with a remainder, hence 2. Exactly 2 days gives 2.
                                long period = licenseState.expiration - System.currentTimeMillis();
                                long daysLeft = period / 86400000L;
                                long reminder = period % 86400000L;
                                if (reminder != 0)
                                    daysLeft = daysLeft + 1;
                                purchaseMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_state_nearly_expired,
                                        daysLeft);
                                break;
                            }
                            case Expired:
                                purchaseMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_state_expired, formattedDate);
                                break;
                            case Valid: {
                                // An expiration at or beyond LicenseInfo.MAX_EXPIRATION is shown
                                // as unlimited, without a date.
                                boolean notSpecified = licenseState.expiration >= LicenseInfo.MAX_EXPIRATION;
                                if (notSpecified) {
                                    purchaseMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_state_valid_unlimited);
                                } else {
                                    purchaseMoasTypeText = context.getString(R.string.commons_billing_iab_moas_purchase_state_valid, formattedDate);
                                }
                                break;
                            }
                            default:
                                purchaseMoasTypeText = "--";
                                break;
                        }
                        holderMoas.purchaseState.setText(purchaseMoasTypeText);

                        // The link text is read from resources and parsed as HTML; whether it
                        // shows is decided below.
                        holderMoas.link.setText(Html.fromHtml((String) context.getText(R.string.commons_billing_iab_moas_purchase_state_link_milerio)));

                        // The renewal link appears only for NearlyExpired and Expired licenses.
                        boolean showLink = licenseState.status == LicenseStatus.NearlyExpired ||
                                licenseState.status == LicenseStatus.Expired ?
                                true : false;
                        holderMoas.link.setVisibility(showLink ? View.VISIBLE : View.GONE);

                        int primaryTextColor;
                        // Error color for Invalid, Expired and CannotValidate; warning color for
                        // NearlyExpired and Validating; check-mark color for Valid; primary text
                        // color otherwise. The result tints the link and the state label.
                        switch (licenseState.status) {
                            case Invalid:
                                primaryTextColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_error);
                                break;
                            case Valid:
                                primaryTextColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color);
                                break;
                            case NearlyExpired:
                                primaryTextColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_warning);
                                break;
                            case Expired:
                                primaryTextColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_error);
                                break;
                            case Validating:
                                primaryTextColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_warning);
                                break;
                            case CannotValidate:
                                primaryTextColor = context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color_error);
                                break;
                            default:
                                primaryTextColor = context.getResources().getColor(R.color.commons_inapp_billing_primary_text_color);
                                break;
                        }
                        holderMoas.link.setTextColor(primaryTextColor);
                        holderMoas.link.setLinkTextColor(primaryTextColor);

                        // Valid and NearlyExpired count as owned. Unlike product rows, the state
                        // label stays visible in both branches so the status message is always
                        // shown.
                        final boolean purchased = licenseState.status == LicenseStatus.Valid ||
                                licenseState.status == LicenseStatus.NearlyExpired ? true : false;
                        if (purchased) {
                            holderMoas.priceIcon.setVisibility(View.VISIBLE);
                            holderMoas.priceIcon.setImageResource(R.drawable.btn_check_buttonless_on);
                            holderMoas.priceIcon.setColorFilter(context.getResources().getColor(R.color.commons_inapp_billing_check_mark_color));
                            viewHolder.setBackgroundResource(R.color.commons_inapp_billing_primary_textBackground_color);
                            holderMoas.purchaseState.setVisibility(View.VISIBLE);
                            holderMoas.purchaseState.setTextColor(primaryTextColor);
                            // holder and holderMoas are the same object here, so this colors the
                            // license row's texts.
                            applyTextColor(holder, context.getResources().getColor(R.color.commons_inapp_billing_primary_text_color));
                        } else {
                            holderMoas.priceIcon.setVisibility(View.GONE);
                            viewHolder.setBackgroundResource(R.color.commons_inapp_billing_secondary_textBackground_color);
                            holderMoas.purchaseState.setTextColor(primaryTextColor);
                            applyTextColor(holder, context.getResources().getColor(R.color.commons_inapp_billing_secondary_text_color));
                            holderMoas.purchaseState.setVisibility(View.VISIBLE);
                        }

                        // Like product rows, owned licenses disable the row view and all other
                        // states enable it.
                        viewHolder.setEnabled(!purchased);
                    }
                    break;
                default:
                    break;
            }
        }
        // The same view that was passed in or inflated, now bound to this position's item.
        return viewHolder;
    }
}

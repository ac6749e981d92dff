/*
 * One binding for four home list item layouts. On each bind it checks the item view model's type
 * and reads its entity once. It then puts the image, the name or title and, where the layout has a
 * price view, the price on the views, and sets the row's click. The entity fields are not
 * observed, so a later change to one is not drawn until the item is bound again.
 */
package com.galrolor.wanourhy.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.entity.CommodityEntity;
import com.galrolor.wanourhy.entity.NavEntity;
import com.galrolor.wanourhy.entity.RecommendEntity;
import com.galrolor.wanourhy.ui.home.NavItemViewModel;
import com.galrolor.wanourhy.ui.home.RecommendContentItemViewModel;
import com.galrolor.wanourhy.ui.home.RecommendItemViewModel;
import com.galrolor.wanourhy.ui.home.SpecialItemViewModel;

/**
 * Binding of the four home item layouts (item_home_nav, item_home_special, item_home_recommend,
 * item_recommend_content_item): the item's image, its name or title, its price where the layout
 * has one, and the click on the whole row.
 */
public class HomeItemBinding extends ViewModelBinding<Object> {
    private final ImageView image;
    private final TextView title;
    @Nullable
    private final TextView price;

    public HomeItemBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero local fields: entity.get() is read during bind without being registered, so setting
        // the entity later does not trigger a rebind.
        super(bindingComponent, root, 0);
        image = root.findViewById(R.id.image);
        title = root.findViewById(R.id.tv_title);
        // Null for layouts without a price view; bind then skips the price.
        price = root.findViewById(R.id.tv_price);
    }

    @Override
    void bind(Object vm) {
        // The types are tried in order, and a view model of any other type leaves the views as
        // they are.
        if (vm instanceof NavItemViewModel) {
            NavItemViewModel item = (NavItemViewModel) vm;
            NavEntity.DataBean entity = item.entity.get();
            // Nav entries carry no price, so null is passed. A null entity also clears the title.
            bind(item.drawableImg, entity == null ? null : entity.getName(), null, item.onClick);
        } else if (vm instanceof SpecialItemViewModel) {
            SpecialItemViewModel item = (SpecialItemViewModel) vm;
            CommodityEntity.DataBean entity = item.entity.get();
            // Special products give their title and price. The price is already a String and is
            // passed on unchanged.
            bind(item.drawableImg, entity == null ? null : entity.getTitle(), entity == null ? null : entity.getPrice(), item.onClick);
        } else if (vm instanceof RecommendItemViewModel) {
            RecommendItemViewModel item = (RecommendItemViewModel) vm;
            RecommendEntity.DataBean.HomeRecommendProductsBean entity = item.entity.get();
            // A recommended group shows its name and has no price, like a nav entry.
            bind(item.drawableImg, entity == null ? null : entity.getName(), null, item.onClick);
        } else if (vm instanceof RecommendContentItemViewModel) {
            RecommendContentItemViewModel item = (RecommendContentItemViewModel) vm;
            RecommendEntity.DataBean.HomeRecommendProductsBean.ProductsBean entity = item.entity.get();
            // A product inside a recommended group shows its title and price, like a special
            // product.
            bind(item.drawableImg, entity == null ? null : entity.getTitle(), entity == null ? null : entity.getPrice(), item.onClick);
        }
    }

    /**
     * Every item kind ends here, so the click and all the views are set again for a recycled row
     * and nothing from its previous item stays.
     */
    private void bind(android.graphics.drawable.Drawable drawable, String name, String priceText, View.OnClickListener onClick) {
        image.setImageDrawable(drawable);
        title.setText(name);
        if (price != null) {
            // The price text is formatted into the price string resource. A null price clears the
            // view instead of being formatted.
            price.setText(priceText == null ? null : getRoot().getContext().getString(R.string.price, priceText));
        }
        // The listener is set on the root, so a tap anywhere on the row runs the item's click, and
        // it replaces the listener from the row's previous item.
        getRoot().setOnClickListener(onClick);
    }
}

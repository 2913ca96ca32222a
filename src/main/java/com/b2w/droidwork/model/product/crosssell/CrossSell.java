/*
 * Holds cross-sell offers read from XML by Simple XML and tracks which ones the user picked.
 * selectItem flags items by id and getSelectedItems filters the flagged ones. The totals sum the
 * sale price and the savings of the selected items only, so they change as the selection changes.
 */
package com.b2w.droidwork.model.product.crosssell;

import com.b2w.droidwork.model.Money;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CrossSell implements Serializable {

    /**
     * Inline and optional, so items sit directly under the root, and the list stays null when the
     * XML has none.
     */
    @ElementList(inline = true, required = false)
    private List<CrossSellItem> crossSellItemList;

    public List<CrossSellItem> getCrossSellItemList() {
        return crossSellItemList;
    }

    public void selectItem(String itemId, Boolean selected) {
        // Every item with a matching id gets the flag, not just the first one.
        for (CrossSellItem crossSellItem : crossSellItemList) {
            if (itemId.equals(crossSellItem.getId())) {
                crossSellItem.setSelected(selected);
            }
        }
    }

    public Boolean hasItemSelected() {
        return !getSelectedItems().isEmpty();
    }

    public List<CrossSellItem> getSelectedItems() {
        List<CrossSellItem> crossSellItems = new ArrayList<>();
        if (crossSellItemList == null) {
            return crossSellItems;
        }
        for (CrossSellItem item : crossSellItemList) {
            if (item.isSelected()) {
                crossSellItems.add(item);
            }
        }
        return crossSellItems;
    }

    public Money getTotalSavings() {
        // Starts from a new Money and adds each selected item's savings, so an empty selection
        // returns that starting value.
        Money totalSavings = new Money();
        for (CrossSellItem item : getSelectedItems()) {
            totalSavings = totalSavings.add(item.getSavings());
        }
        return totalSavings;
    }

    public Money getTotalAmount() {
        Money totalAmount = new Money();
        for (CrossSellItem item : getSelectedItems()) {
            totalAmount = totalAmount.add(item.getPrice());
        }
        return totalAmount;
    }
}

/*
 * Callbacks signalling that dealer data or carpenter data changed; neither passes any argument.
 */
package com.org.euroapp.interfaces;

public interface DealerCarpenterChangeListener {
    void onDealerDataChanged();
    void onCarpenterDataChanged();
}

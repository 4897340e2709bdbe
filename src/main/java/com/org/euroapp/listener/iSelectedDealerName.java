/*
 * Callbacks that receive a selected client's name and id, one for dealers and one for carpenters.
 */
package com.org.euroapp.listener;

public interface iSelectedDealerName {
    void  onSelectDealer(String clientName,String clientId);
    void  onSelectCarpenter(String clientName,String clientId);
}

/*
 * Receives one int position through onSelected.
 */
package com.mivorio.dev518376.app530755;

public interface IntCallback
{
    void onSelected(int position);
}

package com.n2i.android.ads;

import com.n2i.pip3d.support.CustomPackets;

/**
 * Registered by Ad.init on the ads packet channel; hands each packet the device sends to the ads.
 */
class CustomPacketReceiver implements CustomPackets.Receiver {
    @Override
    public void onCustomPacket(int packetType, byte[] data) {
        Ad.onCustomPacket(packetType, data);
    }
}

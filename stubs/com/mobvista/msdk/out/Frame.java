// Stand-in for the ad SDK's frame of campaigns, which no registry serves; the app never reads one.
package com.mobvista.msdk.out;

public class Frame {
}

/*
 * Translates key codes through a fixed switch: each code from 100 to 125 gets its own replacement
 * value, and any other code passes through unchanged. No state is kept, so one instance serves any
 * number of calls.
 */
package com.melrolin.virtualdock;

/**
 * Maps incoming key codes to the codes sent to the host. Key codes without a
 * mapping are returned unchanged.
 */
public class KeyMapper implements KeyMapping {

    public KeyMapper() {
	// Do nothing
    }

    public final int mapKey(int key) {
	int newKey;

	switch (key) {
	case 100:
	    newKey = 3145728;
	    break;

	case 101:
	    newKey = 3211264;
	    break;

	case 102:
	    newKey = 3276800;
	    break;

	case 103:
	    newKey = 3342336;
	    break;

	case 104:
	    newKey = 3407872;
	    break;

	case 105:
	    newKey = 3473408;
	    break;

	case 106:
	    newKey = 3538944;
	    break;

	case 107:
	    newKey = 3604480;
	    break;

	case 108:
	    newKey = 3670016;
	    break;

	case 109:
	    newKey = 3735552;
	    break;

	case 110:
	    newKey = 2752512;
	    break;

	case 111:
	    newKey = 2293760;
	    break;

	case 112:
	    newKey = 269815829;
	    break;

	case 113:
	    newKey = 269553681;
	    break;

	case 114:
	    newKey = 269619218;
	    break;

	case 115:
	    newKey = 269684755;
	    break;

	// Codes 116 and 125 share one result, so a caller cannot tell them apart after mapping.
	case 116:
	case 125:
	    newKey = 50331648;
	    break;

	case 117:
	    newKey = 1769499;
	    break;

	case 118:
	    newKey = 268570626;
	    break;

	case 119:
	    newKey = 33619968;
	    break;

	case 120:
	    newKey = 33685504;
	    break;

	case 121:
	    newKey = 50397184;
	    break;

	case 122:
	    newKey = 50462720;
	    break;

	case 123:
	    newKey = 50593792;
	    break;

	case 124:
	    newKey = 50528256;
	    break;

	// Any code outside 100 to 125, including negative codes, comes back exactly as given.
	default:
	    newKey = key;
	}
	return newKey;
    }

}

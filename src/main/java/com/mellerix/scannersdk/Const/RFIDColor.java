package com.mellerix.scannersdk.Const;

/**
 * Colour of an e-paper work panel.
 */
public enum RFIDColor { NONE, WHITE, BLACK }

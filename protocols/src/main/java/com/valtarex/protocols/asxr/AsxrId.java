package com.valtarex.protocols.asxr;

/**
 * The ID of a target system, as reported over its ASMP XML-RPC transport.
 */
public class AsxrId {
  private String model;

  private String serial;

  private boolean certSelfSigned;

  /**
   * Constructor.
   */
  public AsxrId(String model, String serial, boolean certSelfSigned) {
    this.model = model;
    this.serial = serial;
    this.certSelfSigned = certSelfSigned;
  }

  public String getModel() {
    return model;
  }

  public String getSerial() {
    return serial;
  }

  public boolean isCertSelfSigned() {
    return certSelfSigned;
  }
}

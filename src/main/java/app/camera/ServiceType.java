/*
 * Names five service types as plain enum constants with no fields or behavior.
 */
package app.camera;

public enum ServiceType {
  ESR,
  TNW,
  SBB,
  SWISS_PASS,
  WEB_SHOP
}

package app.network.monitor;

/**
 * Bandwidth bands assigned by NetworkQualityEstimator; UNKNOWN covers negative estimates.
 */
public enum NetworkQuality {

  POOR,

  MODERATE,

  GOOD,

  EXCELLENT,

  UNKNOWN

}

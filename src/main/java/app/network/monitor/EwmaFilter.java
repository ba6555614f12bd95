package app.network.monitor;

class EwmaFilter {

  private final double alpha;

  private double value = -1;

  private int sampleCount;

  private final int window;

  public EwmaFilter(double alpha) {
    this.alpha = alpha;
    // A zero alpha never leaves the warm-up branch; otherwise alpha 0.05 gives a window of 20
    // samples.
    this.window = alpha == 0 ? Integer.MAX_VALUE : (int) Math.ceil(1 / alpha);
  }

  public double getValue() {
    return value;
  }

  // Averages in log space (geometric mean); until the window is filled the weight grows with the sample count.
  public void update(double sample) {
    double decay = 1.0 - alpha;
    if (sampleCount > window) {
      value = Math.exp(decay * Math.log(value) + alpha * Math.log(sample));
    } else if (sampleCount > 0) {
      // Warm-up weight: after 1 sample it is 0.475, after 19 it is 0.9025, approaching the steady
      // decay.
      double weight = sampleCount * decay / (1.0 + sampleCount);
      value = Math.exp(weight * Math.log(value) + (1 - weight) * Math.log(sample));
    } else {
      // The first sample seeds the average directly, replacing the -1 start value.
      value = sample;
    }
    ++sampleCount;
  }
}

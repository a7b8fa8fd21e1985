/*
 * Immutable snapshot of one request for metrics reporting, combining the request, its response,
 * the network details, a timestamp and a duration. It is assembled through RequestMetricsBuilder.
 * Each getter derives a single value and returns null when the part it needs was not set.
 */
package com.nornera.android.core.data;

public class RequestMetrics {

  private long timestamp;

  private RequestBuilder request;

  private BaseResponse response;

  /**
   * Boxed so that an unknown duration stays null, unlike the timestamp, which defaults to 0 when
   * not set.
   */
  private Long duration;

  private NetworkDetails network;

  public static class RequestMetricsBuilder {

    private RequestBuilder request;

    private BaseResponse response;

    private NetworkDetails network;

    private long timestamp;

    private Long duration;

    public RequestMetricsBuilder setRequest(RequestBuilder request) {
      this.request = request;
      return this;
    }

    public RequestMetricsBuilder setResponse(BaseResponse response) {
      this.response = response;
      return this;
    }

    public RequestMetricsBuilder setNetwork(NetworkDetails network) {
      this.network = network;
      return this;
    }

    public RequestMetricsBuilder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public RequestMetricsBuilder setDuration(Long duration) {
      this.duration = duration;
      return this;
    }


    public RequestMetrics build() {
      return new RequestMetrics(this);
    }
  }

  public RequestMetrics(RequestMetricsBuilder builder) {
    timestamp = builder.timestamp;
    request = builder.request;
    response = builder.response;
    duration = builder.duration;
    network = builder.network;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public Long getDuration() {
    return duration;
  }

  /**
   * Size of the request body in bytes, or null when there is no request or no body.
   */
  public Integer getRequestSize() {
    return request != null && request.getBody() != null ? request.getBody().length : null;
  }

  /**
   * Strips everything from the first question mark onward, so "/v1/events?id=7&x=2" becomes
   * "/v1/events" and query parameters stay out of the metrics.
   */
  public String getRequestUrl() {
    return request != null ? request.getUrl().replaceAll("\\?.*$", "") : null;
  }

  /**
   * Uses the length stored in the response data, which is 0 for a response whose body was set to
   * null.
   */
  public Integer getResponseBodyLength() {
    return response != null ? response.getBodyLength() : null;
  }

  /**
   * Null when no response was recorded; otherwise, whether the response carries an error.
   */
  public Boolean hasError() {
    return response != null ? response.getError() != null : null;
  }

  public String getErrorMessage() {
    return response != null && response.getError() != null ?
            response.getError().getDescription() : null;
  }

  public Boolean isResponseCompressed() {
    return response != null ? response.isCompressed() : null;
  }

  public String getNetworkType() {
    return network != null ? network.getType() : null;
  }

  public String getNetworkSubtype() {
    return network != null ? network.getSubtype() : null;
  }

  public String getResponseContentType() {
    return response != null ? response.getContentType() : null;
  }

}

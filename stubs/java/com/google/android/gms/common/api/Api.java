// Stand-in for Google Play services' Api: names an API (LocationServices.API) for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
    public Api() {}
}

/*
 * Reads the idle service lifespan from JSON. A null value, including after reset, becomes the
 * 180000 ms default in ServiceConfig.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

public class ServiceConfigRecord extends JsonModel
{

    @JsonField(key = "idle_serv_ls")
    private Long idleServiceLifespan;

    public ServiceConfig toServiceConfig()
    {
        return new ServiceConfig(idleServiceLifespan);
    }

    public void reset()
    {
        idleServiceLifespan = null;
    }

}

/*
 * Groups the scan, service, transmission, location and analytics sections, plus a critical-error
 * section, into one configuration object. An instance comes from one of two places. The builder
 * path uses a private constructor that puts a default object in place of any section left null and
 * always starts with an empty critical-error section. The public constructor calls reset instead.
 * The two DataControllerConfig getters fill in a missing service, id, database name and version
 * with fixed defaults when read. equals and hashCode compare all six sections by value.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.ErrorEndpoints;
import com.nornera.android.core.data.RequestOptions;
import com.nornera.android.core.data.TransmissionConfig;

public class LocationSdkConfig
{

    /**
     * Endpoint defaults are resolved once when the class loads. The getters below apply them when
     * a section has no service.
     */
    private static final RequestOptions CRITICAL_ERROR_DEFAULTS = ErrorEndpoints.errorEndpoint();

    private static final RequestOptions ANALYTICS_DEFAULTS = LocationEndpoints.analyticsEndpoint();

    private ScanConfig scanConfig;

    private ServiceConfig serviceConfig;

    private TransmissionConfig uaConfig;

    private LocationConfig vmConfig;

    /**
     * Public and mutable; getAnalyticsConfig also writes defaults into this object.
     */
    public DataControllerConfig analyticsConfig;

    public LocationSdkConfig()
    {
        reset();
    }

    /**
     * Private, so instances are made through the builder or the no-arg constructor. Every section
     * ends up non-null here.
     */
    private LocationSdkConfig(LocationSdkConfigBuilder builder)
    {
        this.scanConfig = builder.scanConfig != null ? builder.scanConfig : new ScanConfig();
        this.serviceConfig = builder.serviceConfig != null ? builder.serviceConfig : new ServiceConfig();
        this.uaConfig = builder.uaConfig != null ? builder.uaConfig : new TransmissionConfig();
        this.vmConfig = builder.vmConfig != null ? builder.vmConfig : new LocationConfig();
        this.analyticsConfig = builder.analyticsConfig != null ? builder.analyticsConfig : new DataControllerConfig();
        // The builder has no setter for this section, so built configs always start with a fresh
        // one.
        this.criticalErrorConfig = new DataControllerConfig();
    }

    /**
     * Plain setter chain. Any setter may be skipped or given null, and that section then gets its
     * default.
     */
    public static class LocationSdkConfigBuilder
    {

        private ScanConfig scanConfig;
        private ServiceConfig serviceConfig;
        private TransmissionConfig uaConfig;
        private LocationConfig vmConfig;
        private DataControllerConfig analyticsConfig;

        public LocationSdkConfigBuilder setScanConfig(ScanConfig scanConfig)
        {
            this.scanConfig = scanConfig;
            return this;
        }

        public LocationSdkConfigBuilder setServiceConfig(ServiceConfig serviceConfig)
        {
            this.serviceConfig = serviceConfig;
            return this;
        }

        public LocationSdkConfigBuilder setUaConfig(TransmissionConfig uaConfig)
        {
            this.uaConfig = uaConfig;
            return this;
        }

        public LocationSdkConfigBuilder setVmConfig(LocationConfig vmConfig)
        {
            this.vmConfig = vmConfig;
            return this;
        }

        public LocationSdkConfigBuilder setAnalyticsConfig(DataControllerConfig analyticsConfig)
        {
            this.analyticsConfig = analyticsConfig;
            return this;
        }

        public LocationSdkConfig build()
        {
            return new LocationSdkConfig(this);
        }

    }

    public ScanConfig getScanConfig()
    {
        return scanConfig;
    }

    public ServiceConfig getServiceConfig()
    {
        return serviceConfig;
    }

    public TransmissionConfig getUaConfig()
    {
        return uaConfig;
    }

    public LocationConfig getVmConfig()
    {
        return vmConfig;
    }

    /**
     * When the field is null, a fresh object is filled in and returned but not stored, so each
     * call yields a new instance. Otherwise the defaults are written into the stored object in
     * place. Example: a stored version of 0 becomes 1, while a version of 3 is kept.
     */
    public DataControllerConfig getAnalyticsConfig()
    {
        DataControllerConfig analyticsConfig;

        if (this.analyticsConfig == null)
        {
            analyticsConfig = new DataControllerConfig();
        }else
        {
            analyticsConfig = this.analyticsConfig;
        }

        // Each default is applied only to a value that is missing, meaning null for objects and 0
        // for the version.
        if (analyticsConfig.getService() == null)
        {
            analyticsConfig.setService(ANALYTICS_DEFAULTS);
        }

        if (analyticsConfig.getDataControllerId() == null)
        {
            analyticsConfig.setDataControllerId("NorneRaLocationAnalyticsLogs");
        }

        if (analyticsConfig.getDatabaseName() == null)
        {
            analyticsConfig.setDatabaseName("NorneRaLocationAnalyticsLogs");
        }

        if (analyticsConfig.getDatabaseVersion() == 0)
        {
            analyticsConfig.setDatabaseVersion(1);
        }

        return analyticsConfig;
    }

    /**
     * Public and mutable; getCriticalErrorConfig writes its defaults into this object in the same
     * way.
     */
    public DataControllerConfig criticalErrorConfig;

    /**
     * Follows the same fill-in rules as getAnalyticsConfig, but with the error endpoint and its
     * own names.
     */
    public DataControllerConfig getCriticalErrorConfig()
    {
        DataControllerConfig criticalErrorConfig;
        if( this.criticalErrorConfig == null)
        {
            criticalErrorConfig = new DataControllerConfig();
        }else
        {
            criticalErrorConfig =  this.criticalErrorConfig;
        }

        if(criticalErrorConfig.getService() == null)
        {
            criticalErrorConfig.setService(CRITICAL_ERROR_DEFAULTS);
        }

        if(criticalErrorConfig.getDataControllerId() == null)
        {
            criticalErrorConfig.setDataControllerId("NorneRaLocationCriticalErrorLogs");
        }

        if(criticalErrorConfig.getDatabaseName() == null)
        {
            criticalErrorConfig.setDatabaseName("NorneRaLocationCriticalError");
        }

        if(criticalErrorConfig.getDatabaseVersion() == 0)
        {
            criticalErrorConfig.setDatabaseVersion(1);
        }


        return criticalErrorConfig;
    }

    /**
     * When called from the no-arg constructor every field is null, so each section is created. On
     * later calls, existing sections are reset in place and keep their identity.
     */
    public void reset()
    {
        if (scanConfig != null)
        {
            scanConfig.resetDefaults();
        } else
        {
            scanConfig = new ScanConfig();
        }

        if (serviceConfig != null)
        {
            serviceConfig.resetDefaults();
        } else
        {
            serviceConfig = new ServiceConfig();
        }

        if (uaConfig != null)
        {
            uaConfig.resetDefaults();
        } else
        {
            uaConfig = new TransmissionConfig();
        }

        if (vmConfig != null)
        {
            vmConfig.resetToDefaults();
        } else
        {
            vmConfig = new LocationConfig();
        }

        if (analyticsConfig != null)
        {
            analyticsConfig.resetDefaults();
        } else
        {
            analyticsConfig = new DataControllerConfig();
        }

        if(criticalErrorConfig != null)
        {
            criticalErrorConfig.resetDefaults();
        }else
        {
            criticalErrorConfig = new DataControllerConfig();
        }


    }

    /**
     * Compares each section in a null-safe way, ending with the critical-error section.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        LocationSdkConfig that = (LocationSdkConfig) o;

        if (scanConfig != null ? !scanConfig.equals(that.scanConfig) : that.scanConfig != null)
        {
            return false;
        }
        if (serviceConfig != null ? !serviceConfig.equals(that.serviceConfig) : that.serviceConfig != null)
        {
            return false;
        }
        if (uaConfig != null ? !uaConfig.equals(that.uaConfig) : that.uaConfig != null)
        {
            return false;
        }
        if (vmConfig != null ? !vmConfig.equals(that.vmConfig) : that.vmConfig != null)
        {
            return false;
        }
        if (analyticsConfig != null ? !analyticsConfig.equals(that.analyticsConfig) : that.analyticsConfig != null)
        {
            return false;
        }
        return criticalErrorConfig != null ? criticalErrorConfig.equals(that.criticalErrorConfig) : that.criticalErrorConfig == null;

    }

    /**
     * Uses the usual multiply-by-31 fold over the same six fields as equals, with 0 for a null
     * section, so equal objects get equal hashes.
     */
    @Override
    public int hashCode()
    {
        int result = scanConfig != null ? scanConfig.hashCode() : 0;
        result = 31 * result + (serviceConfig != null ? serviceConfig.hashCode() : 0);
        result = 31 * result + (uaConfig != null ? uaConfig.hashCode() : 0);
        result = 31 * result + (vmConfig != null ? vmConfig.hashCode() : 0);
        result = 31 * result + (analyticsConfig != null ? analyticsConfig.hashCode() : 0);
        result = 31 * result + (criticalErrorConfig != null ? criticalErrorConfig.hashCode() : 0);
        return result;
    }

    /**
     * Calls toString on every section, so it relies on all six being non-null, which both
     * constructors ensure.
     */
    @Override
    public String toString()
    {
        return "LocationSdkConfig{" +
                "scanConfig=" + scanConfig.toString() +
                ", serviceConfig=" + serviceConfig.toString() +
                ", userApplicationsConfig=" + uaConfig.toString() +
                ", visitManagerConfig=" + vmConfig.toString() +
                ", locationAnalyticsConfig=" + analyticsConfig.toString() +
                ", criticalErrorConfig=" + criticalErrorConfig.toString() +
                '}';
    }
}

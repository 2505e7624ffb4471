package com.fenrivan.workflow.api;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipInputStream;

/**
 * Builder for a deployment: each add or set returns this object so calls chain, and deploy submits
 * the result.
 */
public interface NewDeployment extends Deployment {

    /**sets the name of this deployment. */
    NewDeployment setName(String name);
    
    /**set the timestamp obtained with {@link Deployment#getTimestamp()} */
    NewDeployment setTimestamp(long timestamp);
    
    NewDeployment addResourceFromString(String resourceName, String content);
    
    NewDeployment addResourceFromInputStream(String resourceName, InputStream inputStream);
    
    NewDeployment addResourceFromClasspath(String resource);
    
    NewDeployment addResourceFromUrl(URL url);
    
    /**
     * Adds every entry read from the zip stream as a separate resource.
     */
    NewDeployment addResourcesFromZipInputStream(ZipInputStream zipInputStream);
    
    /**
     * Takes the file's own name as the resource name, since no name argument is given.
     */
    NewDeployment addResourceFromFile(File file);

    /**submits this deployment for deploy in the process repository */
    String deploy();
}

/*
 * Describes one downloadable H5 resource package: its address, expected MD5 (hashcode), name and
 * version, plus the local zip path set after download. LaunchActivity keys modules by address,
 * names the zip after the address, checks the file against hashcode, and records name and version
 * once it unzips.
 */
package com.yz.jdd.module.launch.model;

public class H5Module {
    String address;
    String hashcode;
    String html;
    String js;
    String name;
    String prefix;
    String size;
    /**
     * Holds the downloaded zip file's path, which unzipH5Modules hashes and extracts.
     */
    String unzipPath;
    String version;

    public String getAddress() {
        return address;
    }

    public String getHashcode() {
        return hashcode;
    }

    public String getHtml() {
        return html;
    }

    public String getJs() {
        return js;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSize() {
        return size;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public String getVersion() {
        return version;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

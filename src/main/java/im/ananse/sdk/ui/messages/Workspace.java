/*
 * Plain mutable holder for a workspace's admin domain, domain list, id and name; it is abstract
 * but declares no abstract methods.
 */
package im.ananse.sdk.ui.messages;

import java.util.List;

public abstract class Workspace {
    private String adminDomain;
    private List<String> domains;
    private Long id;
    private String name;

    public String getAdminDomain() {
        return adminDomain;
    }

    public List<String> getDomains() {
        return domains;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAdminDomain(String adminDomain) {
        this.adminDomain = adminDomain;
    }

    /**
     * Stores the list reference as given, so later changes to that list show through getDomains.
     */
    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package eu.weldanor.ade.energy;

/**
 * An energy generation system serving an end use, identified by its id in the system library.
 */
public class EnergyGenerationSystem {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

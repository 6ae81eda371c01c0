/*
 * Stand-in for JSR-179's javax.microedition.location.Criteria (the Location API, which no registry serves).
 * The stand-in has one provider, so the criteria choose nothing: LocationProvider.getInstance takes any.
 */
package javax.microedition.location;

public class Criteria {
}

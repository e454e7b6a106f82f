package wa;

/**
 * Steps of the waiting dots: the center dot grows in (START), the dots spread out (EXPAND) and
 * loop until activated, then close in (COLLAPSE) to the single dot (END).
 */
public enum AnimationState {
    START,
    EXPAND,
    COLLAPSE,
    END
}

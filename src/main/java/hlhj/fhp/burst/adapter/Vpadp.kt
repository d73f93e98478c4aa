package hlhj.fhp.burst.adapter

/** The feed's banner adapter type; the banner now makes its own pages. */
class Vpadp

/*
 * Maps resource codes to a pair of a hex color string and a course title, with one table for each
 * method. EventManager calls getA1 when settings.stuYear is "1" and getA2 otherwise. It passes the
 * first description or summary entry that contains both "R" and "-", and uses the first value as
 * the event color and the second as its title. Neither method keeps state, so creating a fresh
 * instance for every lookup gives the same result.
 */
package com.obvatra.edetang

class Ressources {
    /**
     * Matching is exact and case-sensitive, so "r1-01" falls to the else branch. Several codes
     * share one pair: R1-11 to R1-13 all give ("#FCDE70", "Communication"). A null or unknown id
     * yields ("#758694", null); the null title makes EventManager retry with classNom, then fall
     * back to classNom itself.
     */
    fun getA1(id: String?) = when (id) {
        "R1-01" -> "#16325B" to "Dev/Algo"
        "R1-02" -> "#1230AE" to "Dev Interfaces Web"
        "R1-03" -> "#CDC2A5" to "Archi des Ordinateurs"
        "R1-04" -> "#0B8494" to "Systèmes"
        "R1-05" -> "#6A9C89" to "Bases de Données"
        "R1-06" -> "#FFB22C" to "Maths Discrètes"
        "R1-07" -> "#faa307" to "Outils maths"
        "R1-08" -> "#EEAA5B" to "Gestion Org"
        "R1-09" -> "#ffd60a" to "Économie"
        "R1-10" -> "#FF4C4C" to "Anglais"
        "R1-11" -> "#FCDE70" to "Communication"
        "R1-12" -> "#FCDE70" to "Communication"
        "R1-13" -> "#FCDE70" to "Communication"
        "R1-14" -> "#FCDE70" to "PPP"
        "R2-01" -> "#16325B" to "Dev orienté objets"
        "R2-02" -> "#1230AE" to "Dev application IHM"
        "R2-03" -> "#CDC2A5" to "Qualité de dév"
        "R2-04" -> "#0B8494" to "Com et fonctionnement bas niveau"
        "R2-05" -> "#6A9C89" to "Intro aux services réseaux"
        "R2-06" -> "#008000" to "Exploitation de base de données"
        "R2-07" -> "#faa307" to "Graphes"
        "R2-08" -> "#EEAA5B" to "Outils num pour stats descriptives"
        "R2-09" -> "#ffd60a" to "Méthodes numériques"
        "R2-10" -> "#FF8D21" to "Gestion - Compta"
        "R2-11" -> "#FCC737" to "Intro au droit"
        "R2-12" -> "#FF4C4C" to "Anglais"
        "R2-13" -> "#FCDE70" to "Communication technique"
        "R2-14" -> "#FCDE70" to "PPP"
        "install" -> "#758694" to "Installation+-"
        else -> ("#758694" to null)
    }

    /**
     * Same contract as getA1 with a different table, and no "install" entry. Keys such as
     * "R4-Real-08" must match in full, so "R4-08" returns the fallback pair ("#758694", null).
     */
    fun getA2(id: String?) = when (id) {
        "R3-01" -> "#16325B" to "Développement web"
        "R3-02" -> "#1230AE" to "Développement efficace"
        "R3-03" -> "#CDC2A5" to "Analyse"
        "R3-04" -> "#0B8494" to "Qualité de développement"
        "R3-05" -> "#6A9C89" to "Programmation système"
        "R3-06" -> "#FFB22C" to "Architecture des réseaux"
        "R3-07" -> "#faa307" to "SQL dans un langage de programmation"
        "R3-08" -> "#EEAA5B" to "Probabilités"
        "R3-09" -> "#ffd60a" to "Cryptographie et sécurité"
        "R3-10" -> "#FF4C4C" to "Management des systèmes d’information"
        "R3-11" -> "#FCC737" to "Droit des contrats et du numérique"
        "R3-12" -> "#FF4C4C" to "Anglais"
        "R3-13" -> "#FCDE70" to "Communication professionnelle"
        "R3-14" -> "#FCDE70" to "Projet personnel et professionnel"
        "R4-01" -> "#16325B" to "Architecture logicielle"
        "R4-02" -> "#1230AE" to "Qualité de développement"
        "R4-03" -> "#CDC2A5" to "Qualité et au-delà du relationnel"
        "R4-04" -> "#0B8494" to "Méthodes d’optimisation"
        "R4-05" -> "#FF4C4C" to "Anglais"
        "R4-06" -> "#EEAA5B" to "Communication interne"
        "R4-07" -> "#FCDE70" to "Projet personnel et professionnel"
        "R4-Real-08" -> "#6A9C89" to "Virtualisation"
        "R4-Real-09" -> "#FFD60A" to "Management avancé des systèmes d’information"
        "R4-Real-10" -> "#FFB22C" to "Complément web"
        "R4-Real-11" -> "#FAA307" to "Développement pour applications mobiles"
        "R4-Real-12" -> "#008000" to "Automates et Langages"
        else -> ("#758694" to null)
    }
}

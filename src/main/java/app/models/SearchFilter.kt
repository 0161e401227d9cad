/*
 * Narrows and orders lists of FarmObject by one key at a time, and turns them into deduplicated
 * SearchableStringModel lists. The filters and sorts treat the first entry as a fixed header that
 * stays in front, while only the rest is tested. Each searchable builder maps one key getter and
 * flags an entry true when getObjIdKey() is not -1.
 */
package app.models

import app.records.FarmObject
import ua.lorlatec.mox.core.dao.SearchableStringModel
import app.util.toArrayList

// The first entry is always kept; only the remaining entries are filtered.
fun List<FarmObject>.filterByPrimaryName(primaryName: String?): List<FarmObject> {

    if (primaryName == null) return this
    if (isEmpty() || (size == 1))
        return this

    // Example: for [A, B, C] where only C's village key equals primaryName, the result is [A, C];
    // a null name or a list of zero or one entries comes back unchanged.
    return subList(0, 1) + subList(1, size).filter { it.getVillageKey() == primaryName }
}

fun List<FarmObject>.filterBySecondaryName(secondaryName: String?): List<FarmObject> {

    if (secondaryName == null) return this
    if (isEmpty() || (size == 1))
        return this

    return subList(0, 1) + subList(1, size).filter { it.getDistrictKey() == secondaryName }
}

fun List<FarmObject>.filterByCode(code: String?): List<FarmObject> {

    if (code == null) return this
    if (isEmpty() || (size == 1))
        return this

    return subList(0, 1) + subList(1, size).filter { it.getRegionKey() == code }
}

// The first entry stays in front; the rest is filtered and sorted.
fun List<FarmObject>.sortByPrimaryName() =
        if (isEmpty()) listOf()
        else
            subList(0, 1) + subList(1, size)
                    .asSequence()
                    .filter { it.getVillageKey().isNotEmpty() }
                    .sortedBy { it.getVillageKey() }

fun List<FarmObject>.toPrimarySearchables(): ArrayList<SearchableStringModel> {
    // distinctBy keeps the first occurrence of each string, so a repeated key takes its flag from
    // its earliest entry: 'X' with id 5 followed by 'X' with id -1 gives one model, 'X' with true.
    return asSequence()
            .map { SearchableStringModel(it.getVillageKey(), it.getObjIdKey() != -1) }
            .distinctBy { it.string }
            .toList()
            .toArrayList()
}

/**
 * Entries after the first with an empty district key are dropped, so [H, 'b', '', 'a'] becomes [H,
 * 'a', 'b'].
 */
fun List<FarmObject>.sortBySecondaryName() =

        if (isEmpty()) listOf()
        else
            subList(0, 1) + subList(1, size)
                    .asSequence()
                    .filter { it.getDistrictKey().isNotEmpty() }
                    .sortedBy { it.getDistrictKey() }

fun List<FarmObject>.toSecondarySearchables(): ArrayList<SearchableStringModel> {
    return asSequence()
            .map { SearchableStringModel(it.getDistrictKey(), it.getObjIdKey() != -1) }
            .distinctBy { it.string }
            .toList()
            .toArrayList()
}

fun List<FarmObject>.toTertiarySearchables(): ArrayList<SearchableStringModel> {
    return asSequence()
            .map { SearchableStringModel(it.getObjDescrKey(), it.getObjIdKey() != -1) }
            .distinctBy { it.string }
            .toList()
            .toArrayList()
}

fun List<FarmObject>.toCodeSearchables(): ArrayList<SearchableStringModel> {
    return asSequence()
            .map { SearchableStringModel(it.getRegionKey(), it.getObjIdKey() != -1) }
            .distinctBy { it.string }
            .toList()
            .toArrayList()
}

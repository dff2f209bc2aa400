// Stand-in for Open Parties and Claims' party (a plain stand-in: the host has no parties).
package xaero.pac.common.parties.party.api;

import java.util.UUID;

public interface IPartyAPI {
    UUID getId();
}

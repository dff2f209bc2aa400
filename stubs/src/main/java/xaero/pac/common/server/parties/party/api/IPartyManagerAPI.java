// Stand-in for Open Parties and Claims' party manager (a plain stand-in: nobody is in a party).
package xaero.pac.common.server.parties.party.api;

import java.util.UUID;

import xaero.pac.common.parties.party.api.IPartyAPI;

public interface IPartyManagerAPI {
    IPartyAPI getPartyByMember(UUID member);
}

/*
 * Wraps Forge registry handles so callers can read a registered value and its id. GameRegistry
 * owns a DeferredRegister in the "simple_storage_remastered" namespace and records each name it
 * registers. When register(bus) is called, it attaches the deferred register to the bus and adds a
 * listener that passes the recorded names to LegacyRegistryAliases when this registry's own
 * RegisterEvent fires. GameRegistryBE builds block entity types from block GameObjects, which are
 * resolved only inside the supplier.
 */
package com.dalvovik.storage.util;

import com.dalvovik.storage.platform.LegacyRegistryAliases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public class GameObject<T> {
  private final RegistryObject<T> value;

  protected GameObject(RegistryObject<T> value) {
    this.value = value;
  }

  /**
   * Resolves through the RegistryObject, so a value is only available after the registry event has
   * filled it.
   */
  public T get() {
    return value.get();
  }

  public ResourceLocation getId() {
    return value.getId();
  }

  public static class GameRegistry<T> {
    protected final DeferredRegister<T> handle;
    private final List<String> names = new ArrayList<>();

    public GameRegistry(IForgeRegistry<T> reg) {
      this.handle = DeferredRegister.create(reg, "simple_storage_remastered");
    }

    public <I extends T> GameObject<I> register(String name, Supplier<? extends I> sup) {
      names.add(name);
      return new GameObject<>(handle.register(name, sup));
    }

    /** The names registered so far. */
    public List<String> names() {
      // A read-only view over the live list, so names registered later still show up.
      return Collections.unmodifiableList(names);
    }

    public void register(IEventBus bus) {
      handle.register(bus);
      // The listener receives every RegisterEvent, not just this registry's, so addLegacyAliases
      // has to filter them.
      bus.addListener(this::addLegacyAliases);
    }

    private void addLegacyAliases(RegisterEvent event) {
      if (!event.getRegistryKey().equals(handle.getRegistryKey())) return;
      LegacyRegistryAliases.addAliases(event.getForgeRegistry(), names);
    }
  }

  public static class GameRegistryBE extends GameRegistry<BlockEntityType<?>> {
    public GameRegistryBE(IForgeRegistry<BlockEntityType<?>> reg) {
      super(reg);
    }

    public <BE extends BlockEntity, I extends BlockEntityType<BE>> GameObjectBlockEntity<BE> registerBE(String name, BlockEntityType.BlockEntitySupplier<BE> sup, GameObject<? extends Block>... blocks) {
      // This is a mutable copy because Arrays.asList is fixed-size and addBlocks appends to it.
      // The same list instance is shared with the returned GameObjectBlockEntity.
      List<GameObject<? extends Block>> list = new ArrayList<>(Arrays.asList(blocks));
      // The Block array is built from the shared list only when the supplier runs. Blocks added
      // through addBlocks before that point are therefore included in the type.
      GameObject<BlockEntityType<BE>> ro = register(name, () -> BlockEntityType.Builder.m_155273_(sup, list.stream().map(GameObject::get).toArray(Block[]::new)).m_58966_(null));
      return new GameObjectBlockEntity<>(ro.value, list);
    }
  }

  public static class GameObjectBlockEntity<T extends BlockEntity> extends GameObject<BlockEntityType<T>> {
    private final List<GameObject<? extends Block>> blocks;

    protected GameObjectBlockEntity(RegistryObject<BlockEntityType<T>> value, List<GameObject<? extends Block>> blocks) {
      super(value);
      this.blocks = blocks;
    }

    /**
     * This appends to the list the type supplier reads, so it has an effect only if called before
     * that supplier runs.
     */
    public void addBlocks(GameObject<? extends Block>... blocks) {
      this.blocks.addAll(Arrays.asList(blocks));
    }
  }
}
